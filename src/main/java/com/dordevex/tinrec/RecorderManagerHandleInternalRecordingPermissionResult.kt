/*
 * Resolves the internal-recording permission outcome for whichever request was waiting on it: a
 * pending recording start or a mid-recording switch to the internal source. The checks run in
 * order, so a pending start is handled before a switch. A denial turns a pending start into an
 * error status and a pending switch into a device_unavailable event.
 */
package com.dordevex.tinrec

import io.dcloud.uts.console

internal fun handleInternalRecordingPermissionResult(granted: Boolean) {
    val pendingSwitch = RecorderManager.pendingSourceAfterPermission
    // Cleared before any branch runs, so the same switch request is never handled twice.
    RecorderManager.pendingSourceAfterPermission = null
    console.log(
        "RecorderManager: 内录授权回调 granted=$granted, pendingSource=$pendingSwitch, " +
            "pendingStart=${RecorderManager.pendingStartAfterPermission.get()}, isRecording=${RecorderManager.isRecording.get()}"
    )
    // compareAndSet clears the flag atomically, so only one callback resumes the start.
    if (granted && RecorderManager.pendingStartAfterPermission.compareAndSet(true, false)) {
        console.log("RecorderManager: 授权成功，继续启动内录")
        RecorderManager.startRecordingWithStreaming()
        return
    }
    if (granted && pendingSwitch == "internal" && RecorderManager.isRecording.get()) {
        console.log("RecorderManager: 授权成功，继续执行录制中切换到内录")
        RecorderManager.switchRecordingSource("internal")
        return
    }
    if (RecorderManager.pendingStartAfterPermission.compareAndSet(true, false)) {
        console.log("RecorderManager: 授权失败，开录流程进入 error")
        RecorderManager.pendingStartAfterForegroundReady.set(false)
        RecorderManager.currentStatus = "error"
        RecorderManager.recordingStateCallback?.invoke("error")
        RecorderManager.recordingEventCallback?.invoke("error")
        return
    }
    if (pendingSwitch == "internal") {
        console.log("RecorderManager: 授权失败，切换流程回退为 device_unavailable")
        RecorderManager.pendingSwitchSource = null
        RecorderManager.recordingEventCallback?.invoke("device_unavailable")
    }
}
