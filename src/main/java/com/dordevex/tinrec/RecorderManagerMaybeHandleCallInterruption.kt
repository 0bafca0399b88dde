package com.dordevex.tinrec

/**
 * Both forward unconditionally to RecorderManager's call-interruption handlers.
 */
internal fun maybeHandleCallInterruptionBegin() {
    RecorderManager.beginCallInterruption()
}

internal fun maybeHandleCallInterruptionEnd() {
    RecorderManager.endCallInterruption()
}
