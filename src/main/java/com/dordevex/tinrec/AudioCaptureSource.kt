package com.dordevex.tinrec

import android.media.AudioRecord

/**
 * 录音音源：麦克风（MicrophoneCaptureSource）或其他应用的播放声音（PlaybackCaptureSource）。
 * RecorderManager 用它按请求的格式创建 AudioRecord，停止或切换音源时调用 release。
 */
interface AudioCaptureSource {
    /** "mic" or "internal", the names RecorderManager gives its sources. */
    val type: String

    /** Whether the system noise suppressor, echo canceller and gain control are applied. */
    val supportsAudioEffects: Boolean

    fun createAudioRecord(sampleRate: Int, channelConfig: Int, audioFormat: Int, bufferSizeInBytes: Int): AudioRecord

    /** Frees what the source holds besides the record, which RecorderManager releases itself. */
    fun release() {
    }
}
