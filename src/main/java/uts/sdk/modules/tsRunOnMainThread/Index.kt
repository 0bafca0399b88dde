package uts.sdk.modules.tsRunOnMainThread

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.numberEquals

val pendingTasks = UTSArray<() -> Unit>()

val mainThreadRunnable = MainThreadRunnable()

fun runOnMainThread(fn: () -> Unit) {
    val uniActivity = UTSAndroid.getUniActivity()
    // With no activity there is no UI thread to post to, so the task runs at once on the caller's
    // thread.
    if (uniActivity == null) {
        fn.invoke()
        return
    }

    // The queue is shared with the UI thread, so it is touched only while holding its lock.
    // Only the first queued task schedules the runnable; it drains the whole queue
    if (synchronized(pendingTasks) { pendingTasks.push(fn); numberEquals(pendingTasks.length, 1) }) {
        uniActivity.runOnUiThread(mainThreadRunnable)
    }
}
