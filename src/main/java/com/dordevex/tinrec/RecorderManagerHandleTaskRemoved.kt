package com.dordevex.tinrec

import io.dcloud.uts.console
import kotlinx.coroutines.delay

// Waits briefly so a quick return to the foreground can cancel the stop.
internal suspend fun handleTaskRemoved(eventAtMs: Long) {
    delay(RecorderManager.TASK_REMOVED_GRACE_MS)
    // The event time lets a return to the foreground during the 2500 ms wait cancel the stop.
    if (RecorderManager.shouldSkipTaskRemovedStop(eventAtMs)) {
        console.log(
            "RecorderManager: task_removed ignored after app returned foreground, eventAt=" +
                eventAtMs + ", lastForeground=" + RecorderManager.lastAppForegroundAtMs
        )
        return
    }
    RecorderManager.stopForTaskRemoved()
}
