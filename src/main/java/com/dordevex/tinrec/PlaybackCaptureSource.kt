/*
 * Builds an AudioRecord that captures playback audio of media, game and unknown usages through a
 * MediaProjection instead of a microphone. It needs Android 10 and throws on older systems.
 * Releasing the source stops the projection it was constructed with, so the projection's lifetime
 * ends with this source.
 */
package com.dordevex.tinrec

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioPlaybackCaptureConfiguration
import android.media.AudioRecord
import android.media.projection.MediaProjection
import android.os.Build

/**
 * AudioPlaybackCapture 内录音源（Android 10+）。
 */
class PlaybackCaptureSource(
    private val mediaProjection: MediaProjection
) : AudioCaptureSource {
    override val type = "internal"
    /**
     * Captured playback is not routed through system audio effects.
     */
    override val supportsAudioEffects: Boolean = false

    override fun createAudioRecord(
        sampleRate: Int,
        channelConfig: Int,
        audioFormat: Int,
        bufferSizeInBytes: Int
    ): AudioRecord {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            throw IllegalStateException("AudioPlaybackCapture requires Android 10+")
        }

        val config = AudioPlaybackCaptureConfiguration.Builder(mediaProjection)
            .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
            .addMatchingUsage(AudioAttributes.USAGE_GAME)
            .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
            .build()

        // Encoding, rate and channel mask come straight from the caller, so they must describe an
        // input format that AudioRecord.Builder accepts.
        val format = AudioFormat.Builder()
            .setEncoding(audioFormat)
            .setSampleRate(sampleRate)
            .setChannelMask(channelConfig)
            .build()

        return AudioRecord.Builder()
            .setAudioFormat(format)
            .setBufferSizeInBytes(bufferSizeInBytes)
            .setAudioPlaybackCaptureConfig(config)
            .build()
    }

    override fun release() {
        try {
            // Stopping the projection ends the capture. Any exception from stop is swallowed, so
            // release never throws.
            mediaProjection.stop()
        } catch (e: Exception) {
        }
    }
}
