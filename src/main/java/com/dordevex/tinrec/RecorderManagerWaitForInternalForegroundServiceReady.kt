/*
 * Adds a suspending RecorderManager extension that polls the foreground service's media-projection
 * readiness and then settles whichever internal-capture request is still pending. It reads and
 * consumes state shared on RecorderManager: the pending-start flag, the pending switch source and
 * the waiting flag. When the service is ready it hands off to startRecordingWithStreaming or
 * switchRecordingSource; otherwise it reports failure through the state and event callbacks.
 */
package com.dordevex.tinrec

import io.dcloud.uts.console
import kotlinx.coroutines.delay

// 轮询等待 internal 前台服务就绪（最多 60 次，每次 50ms），随后继续或放弃挂起的内录请求
internal suspend fun RecorderManager.waitForInternalForegroundServiceReady() {
    // Counts completed 50 ms sleeps, so a timeout ends after 60 sleeps, about 3 seconds.
    var attempts = 0
    while (true) {
        if (RecordingForegroundService.isReadyForMediaProjection()) {
            break
        }
        if (attempts >= 60) {
            break
        }
        // Stops waiting early once neither a pending start nor a pending switch to internal
        // remains.
        if (!RecorderManager.pendingStartAfterForegroundReady.get() && RecorderManager.pendingSwitchSource != "internal") {
            break
        }
        delay(50)
        attempts++
    }
    // Readiness is read again because the loop can also end on timeout or when the request is
    // dropped.
    val isReady = RecordingForegroundService.isReadyForMediaProjection()
    // Cleared on every exit path, before any follow-up call is made.
    RecorderManager.waitingForInternalForegroundReady.set(false)
    console.log("RecorderManager: 异步等待 internal 前台服务结束 ready=$isReady, attempts=$attempts, pendingStart=${RecorderManager.pendingStartAfterForegroundReady.get()}, pendingSwitchSource=${RecorderManager.pendingSwitchSource}")
    if (!isReady) {
        // compareAndSet consumes the pending start once, so the error is reported at most once.
        if (RecorderManager.pendingStartAfterForegroundReady.compareAndSet(true, false)) {
            console.log("RecorderManager: 前台服务超时未 ready，内录启动失败")
            RecorderManager.currentStatus = "error"
            RecorderManager.recordingStateCallback?.invoke("error")
            RecorderManager.recordingEventCallback?.invoke("error")
        }
        // Checked separately from the start case, so a timed-out start and a timed-out switch are
        // both reported.
        if (RecorderManager.pendingSwitchSource == "internal") {
            console.log("RecorderManager: 前台服务超时未 ready，内录切换失败")
            RecorderManager.pendingSwitchSource = null
            RecorderManager.recordingEventCallback?.invoke("device_unavailable")
        }
    } else if (RecorderManager.pendingStartAfterForegroundReady.compareAndSet(true, false)) {
        console.log("RecorderManager: 前台服务已 ready，继续启动内录")
        RecorderManager.startRecordingWithStreaming()
    } else if (RecorderManager.pendingSwitchSource == "internal" && RecorderManager.isRecording.get()) {
        console.log("RecorderManager: 前台服务已 ready，继续执行录制中切换到内录")
        RecorderManager.switchRecordingSource("internal")
    } else {
        console.log("RecorderManager: 前台服务等待完成，但当前无待处理内录请求")
    }
}
