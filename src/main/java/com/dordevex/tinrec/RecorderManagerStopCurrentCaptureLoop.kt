package com.dordevex.tinrec

internal suspend fun stopCurrentCaptureLoop() {
    val job = RecorderManager.recordingJob ?: return
    // Waits without cancelling; returns at once if there is no job or it has finished.
    if (job.isActive) {
        job.join()
    }
}
