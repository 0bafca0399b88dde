/*
 * Records microphone audio to an AAC file in an MPEG-4 container with MediaRecorder, and runs all
 * start, stop and cancel work in order on one background HandlerThread while every callback is
 * posted to the main thread. start stores the paths, the duration limit and three callbacks in the
 * object's shared fields, then configures and starts a recorder. stopInternal is reached from stop
 * or from the max-duration event; it finalizes the file and reports the path, the elapsed
 * milliseconds and the size in bytes. Any failure goes through failOnce, which releases the
 * recorder, deletes the file and reports a code and a message. Callbacks are cleared after each
 * stop, cancel or failure, so a later event finds none to call.
 */
package com.dordevex.tinrec

import android.media.MediaRecorder
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock

import java.io.File
import kotlin.math.sqrt

// 原生录音实现：使用 Android MediaRecorder + HandlerThread，输出 AAC/M4A。
object TsRecorder {
    /**
     * Every user callback is posted here, so callers get results on the main thread whatever
     * thread produced them.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * ensureWorker creates the thread and its Handler once, and every later call reuses them.
     */
    private var thread: HandlerThread? = null
    private var worker: Handler? = null
    /**
     * Volatile because amplitude reads it from the caller's thread while the worker replaces it.
     */
    @Volatile private var recorder: MediaRecorder? = null
    @Volatile private var recording = false
    /**
     * stopInternal checks this to hold back both the success and the failure callbacks.
     */
    private var cancelled = false
    // amplitude 平滑值。
    @Volatile private var smoothedAmplitude = 0.0
    private var filePath = ""
    private var nativeFilePath = ""
    private var startedAt = 0L
    /**
     * In milliseconds, so 180_000 is three minutes; each start overwrites it.
     */
    private var maxDurationMs = 180_000
    private var onStart: (() -> Unit)? = null
    private var onStop: ((String, Double, Double) -> Unit)? = null
    private var onFail: ((Double, String) -> Unit)? = null

    /**
     * Only creates the worker thread early, so the first start does not pay for it.
     */
    fun prepare() {
        ensureWorker()
    }

    /**
     * Numeric arguments arrive as Doubles and are truncated with toInt, e.g. 44100.0 becomes 44100
     * and a duration of 60000.9 becomes 60000.
     */
    fun start(
        path: String,
        sampleRate: Double,
        channelCount: Double,
        bitRate: Double,
        durationMs: Double,
        startCallback: () -> Unit,
        stopCallback: (String, Double, Double) -> Unit,
        failCallback: (Double, String) -> Unit
    ) {
        ensureWorker()
        worker?.post {
            // A second start is refused to its own caller; the running recording goes on.
            if (recording) {
                mainHandler.post { failCallback(9_011_002.0, "recorder is already running") }
                return@post
            }
            // The callbacks are stored before the try, so a failure inside it reaches this call's
            // failCallback through failOnce.
            cancelled = false
            filePath = path
            nativeFilePath = path.removePrefix("file://")
            maxDurationMs = durationMs.toInt()
            onStart = startCallback
            onStop = stopCallback
            onFail = failCallback
            smoothedAmplitude = 0.0
            try {
                File(nativeFilePath).parentFile?.mkdirs()
                val next = MediaRecorder()
                // Held at once, so the catch below releases it when prepare or start throws.
                recorder = next
                // MediaRecorder requires the audio source, then the output format, then the
                // encoder to be set in that order, and all of them before prepare.
                next.setAudioSource(MediaRecorder.AudioSource.MIC)
                next.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                next.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                next.setAudioSamplingRate(sampleRate.toInt())
                next.setAudioChannels(channelCount.toInt())
                next.setAudioEncodingBitRate(bitRate.toInt())
                next.setMaxDuration(maxDurationMs)
                next.setOutputFile(nativeFilePath)
                // When the length limit is hit, the recording is finished and reported as a normal
                // stop with the audio captured so far.
                next.setOnInfoListener { _, what, _ ->
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        stopInternal()
                    }
                }
                next.setOnErrorListener { _, what, extra ->
                    failOnce(9_011_003.0, "recorder error what=$what extra=$extra")
                }
                next.prepare()
                next.start()
                // recording is set only after start() succeeds, so a failed start never leaves it
                // true.
                recording = true
                // elapsedRealtime is monotonic, so changes to the wall clock do not affect the
                // reported duration.
                startedAt = SystemClock.elapsedRealtime()
                // Captured into a local because the field can be cleared before the main thread
                // runs the post.
                val callback = onStart
                mainHandler.post { callback?.invoke() }
            } catch (exception: Exception) {
                releaseRecorder(true)
                failOnce(9_011_002.0, "start recorder failed: ${exception.message}")
            }
        }
    }

    /**
     * Posted to the worker, so it runs after a pending start; it does nothing when nothing is
     * recording, or when the worker was never created.
     */
    fun stop() {
        worker?.post {
            stopInternal()
        }
    }

    /**
     * Clearing recording first makes any queued stopInternal return early; the recorder is
     * released without stop(), the file is deleted and no callback is called.
     */
    fun cancel() {
        worker?.post {
            cancelled = true
            recording = false
            releaseRecorder(true)
            clearCallbacks()
        }
    }

    val isRecording: Boolean
        get() = recording

    val amplitude: Double
        get() {
            // MediaRecorder.maxAmplitude gives the peak since the previous read, from 0 to 32767,
            // so each poll returns the level of the interval since the last poll.
            val current = recorder ?: return 0.0
            if (!recording) return 0.0
            return try {
                val raw = current.maxAmplitude
                if (raw <= 0) {
                    smoothedAmplitude *= 0.55
                } else {
                    // The square root lifts quiet levels, and each reading keeps 55% of the old
                    // value; e.g. raw 8192 gives sqrt(0.25) = 0.5, so from 0 it reads 0.225 and
                    // then 0.349 on a second equal reading, while silence scales it by 0.55 each
                    // time.
                    val normalized = sqrt(raw.toDouble() / 32767.0)
                    smoothedAmplitude = smoothedAmplitude * 0.55 + normalized * 0.45
                }
                smoothedAmplitude
            } catch (exception: Exception) {
                0.0
            }
        }

    private fun stopInternal() {
        // The guard makes repeated calls, such as stop racing the max-duration event, finish the
        // file only once.
        if (!recording) return
        recording = false
        // Fields are copied into locals before they are reset, so the report uses this recording's
        // values.
        val current = recorder
        val path = filePath
        val nativePath = nativeFilePath
        val duration = (SystemClock.elapsedRealtime() - startedAt).toDouble()
        val successCallback = onStop
        val wasCancelled = cancelled
        var stopError: Exception? = null
        if (current != null) {
            try {
                // MediaRecorder.stop throws when no valid audio was captured, e.g. when it is
                // called right after start; release still runs either way.
                current.stop()
            } catch (exception: Exception) {
                stopError = exception
            }
            current.release()
        }
        recorder = null
        if (stopError != null) {
            if (!wasCancelled) failOnce(9_011_004.0, "stop recorder failed: ${stopError.message}")
            clearCallbacks()
            return
        }
        // File.length returns 0 when the file is missing.
        val fileSize = File(nativePath).length().toDouble()
        clearCallbacks()
        if (!wasCancelled) {
            mainHandler.post { successCallback?.invoke(path, duration, fileSize) }
        }
    }

    /**
     * Clearing the callbacks here means a second call in the same recording posts a null callback,
     * so failCallback fires at most once per start.
     */
    private fun failOnce(code: Double, message: String) {
        val callback = onFail
        releaseRecorder(true)
        clearCallbacks()
        mainHandler.post { callback?.invoke(code, message) }
    }

    private fun releaseRecorder(deleteFile: Boolean) {
        recording = false
        val current = recorder
        recorder = null
        if (current != null) {
            try {
                current.release()
            } catch (_: Exception) {
                // ignore
            }
        }
        // The empty check skips deletion when no path was ever set.
        if (deleteFile && nativeFilePath.isNotEmpty()) {
            try {
                File(nativeFilePath).delete()
            } catch (_: Exception) {
                // ignore
            }
        }
    }

    private fun clearCallbacks() {
        onStart = null
        onStop = null
        onFail = null
    }

    private fun ensureWorker() {
        if (thread != null) return
        val next = HandlerThread("ts-recorder")
        next.start()
        thread = next
        worker = Handler(next.looper)
    }
}
