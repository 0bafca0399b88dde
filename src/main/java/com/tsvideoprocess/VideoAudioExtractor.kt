package com.tsvideoprocess

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import java.io.File
import java.nio.ByteBuffer

/**
 * Copies a video's audio track, as it is, into an M4A file with MediaExtractor and MediaMuxer.
 */
object VideoAudioExtractor {
    /** Runs on a background thread; the callback gets true once the M4A is written. */
    @JvmStatic
    fun extractAudioFromVideoAsync(videoPath: String, outputPath: String, callback: (Boolean) -> Unit) {
        Thread {
            val ok = try {
                extractAudio(videoPath, outputPath)
            } catch (e: Exception) {
                false
            }
            callback(ok)
        }.start()
    }

    private fun extractAudio(videoPath: String, outputPath: String): Boolean {
        if (videoPath.isEmpty() || !File(videoPath).exists()) return false
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(videoPath)
            val track = (0 until extractor.trackCount).firstOrNull {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
            } ?: return false
            val format = extractor.getTrackFormat(track)
            extractor.selectTrack(track)
            val size = if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) else 1 shl 20
            val buffer = ByteBuffer.allocate(size)
            val info = MediaCodec.BufferInfo()
            File(outputPath).parentFile?.mkdirs()
            val muxer = MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            try {
                val outTrack = muxer.addTrack(format)
                muxer.start()
                while (true) {
                    buffer.clear()
                    val read = extractor.readSampleData(buffer, 0)
                    if (read < 0) break
                    buffer.position(0)
                    info.set(0, read, extractor.sampleTime, extractor.sampleFlags)
                    muxer.writeSampleData(outTrack, buffer, info)
                    extractor.advance()
                }
                muxer.stop()
            } finally {
                muxer.release()
            }
            return true
        } finally {
            extractor.release()
        }
    }
}
