/*
 * Runs an audio buffer callback and logs any Exception it throws instead of propagating it, adding
 * the stack trace only in debug mode.
 */
package com.dordevex.tinrec

import io.dcloud.uts.console
import java.nio.ByteBuffer

internal fun runAudioCallback(callback: (ByteBuffer) -> Unit, byteBuffer: ByteBuffer) {
    try {
        callback(byteBuffer)
    } catch (e: Exception) {
        console.log("RecorderManager: ❌ 回调执行错误: ${e.message}")
        if (RecorderManager.debugMode) {
            console.log(e.stackTraceToString())
        }
    }
}
