/*
 * Drains the shared pendingTasks queue in order, dequeuing under its lock and running each task
 * outside it.
 */
package uts.sdk.modules.tsRunOnMainThread

import io.dcloud.uts.compareTo

open class MainThreadRunnable : Runnable {
    override fun run() {
        while (synchronized(pendingTasks) { pendingTasks.length > 0 }) {
            val task = synchronized(pendingTasks) { pendingTasks.shift() }
            task?.invoke()
        }
    }
}
