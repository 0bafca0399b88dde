/*
 * Supplies a microphone AudioRecord by trying MIC first and then VOICE_RECOGNITION, returning the
 * first instance that reaches STATE_INITIALIZED. A record that is built but not initialized is
 * released before the next attempt. An exception from either attempt is kept as the cause of the
 * final IllegalStateException.
 */
package com.dordevex.tinrec

import android.media.AudioRecord
import android.media.MediaRecorder
import io.dcloud.uts.console

/**
 * 麦克风音源，具备系统音频特效处理能力。
 */
class MicrophoneCaptureSource : AudioCaptureSource {
    override val type = "mic"
    /**
     * The playback source sets this to false, so only this source reports support for system audio
     * effects.
     */
    override val supportsAudioEffects = true // 麦克风支持系统音频特效

    override fun createAudioRecord(
        sampleRate: Int,
        channelConfig: Int,
        audioFormat: Int,
        bufferSizeInBytes: Int
    ): AudioRecord {
        var lastError: Exception? = null

        // 普通麦克风优先使用 MIC，失败后再降级到 VOICE_RECOGNITION。
        for (audioSource in listOf(MediaRecorder.AudioSource.MIC, MediaRecorder.AudioSource.VOICE_RECOGNITION)) {
            try {
                val record = AudioRecord(
                    audioSource,
                    sampleRate,
                    channelConfig,
                    audioFormat,
                    bufferSizeInBytes
                )

                if (record.state == AudioRecord.STATE_INITIALIZED) {
                    console.log("MicrophoneCaptureSource: 使用 ${sourceName(audioSource)} 创建 AudioRecord")
                    return record
                }

                console.log("MicrophoneCaptureSource: ${sourceName(audioSource)} 初始化失败，尝试下一个音源")
                // An uninitialized record still holds native resources, so it is released before
                // the loop moves to the next source.
                record.release()
            } catch (e: Exception) {
                lastError = e
                console.log("MicrophoneCaptureSource: ${sourceName(audioSource)} 创建失败: ${e.message}")
            }
        }

        // Reached only when no source initialized. If both records were built but failed to
        // initialize, lastError is null and the exception has no cause.
        throw IllegalStateException("MicrophoneCaptureSource: 无法创建可用的麦克风 AudioRecord", lastError)
    }

    private fun sourceName(audioSource: Int): String {
        return when (audioSource) {
            MediaRecorder.AudioSource.MIC -> "MIC"
            MediaRecorder.AudioSource.VOICE_RECOGNITION -> "VOICE_RECOGNITION"
            else -> audioSource.toString()
        }
    }

    override fun release() {
        super.release()
    }
}
