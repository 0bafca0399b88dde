package com.dordevex.tinrec

import kotlinx.coroutines.delay

// Polls up to 20 times, 50 ms apart, until the foreground service can host a media projection.
internal suspend fun ensureInternalForegroundServiceReady() {
    var attempt = 0
    // Gives up silently after about one second, so readiness is not guaranteed.
    while (!RecordingForegroundService.isReadyForMediaProjection() && attempt < 20) {
        delay(50)
        attempt++
    }
}
