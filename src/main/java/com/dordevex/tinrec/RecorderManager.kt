/*
 * Records audio from the microphone or, on Android 10 and later, from playback capture. Raw PCM
 * goes to a WAV file, the same samples go to an AAC writer, and the audio is streamed as 16 kHz
 * PCM to either a main-thread callback or a bound native sender. startRecordingWithStreaming
 * builds a capture source and AudioRecord, creates the output files and starts a capture loop on
 * the IO dispatcher. writeLoop appends each buffer to the files and cuts it into 3200-byte batches
 * for a bounded queue, which one worker coroutine drains. A generation counter lets any clear of
 * the queue drop frames already taken from it, and a loop version number retires an old capture
 * loop on stop or source switch. The lifecycle methods are @Synchronized on this object and share
 * state through atomics; initializeRecorder must run first for call detection, and a
 * SharedPreferences flag marks an active session and any abnormal exit.
 */
package com.dordevex.tinrec

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.media.AudioFocusRequest
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.AutomaticGainControl
import android.media.audiofx.NoiseSuppressor
import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.console
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Files
import java.nio.file.attribute.BasicFileAttributes
import java.util.ArrayDeque
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel

object RecorderManager {
    internal const val TASK_REMOVED_GRACE_MS = 2500L
    internal var debugMode: Boolean = false
    private var audioManager: AudioManager? = null
    /**
     * Both callbacks run on whichever thread causes the change: the caller's thread for start and
     * stop, Main for interruption handling launched from the loop, and the IO capture thread when
     * writeLoop catches an exception.
     */
    internal var recordingEventCallback: ((String) -> Unit)? = null
    internal var recordingStateCallback: ((String) -> Unit)? = null

    private var telephonyManager: TelephonyManager? = null
    private var phoneListener: PhoneStateListener? = null
    /**
     * Time of the last audio-mode poll. maybeHandleCallInterruption skips any poll that comes
     * sooner than CALL_STATE_CHECK_INTERVAL_MS after it, and a new start resets it to 0 so the
     * first loop iteration polls at once.
     */
    private var lastCallStateCheckMs: Long = 0L
    private const val CALL_STATE_CHECK_INTERVAL_MS = 500L
    /**
     * Set only when a call, not the user, paused the recording. endCallInterruption resumes only
     * while this is set, so the end of a call never undoes a pause the user made.
     */
    private val pausedByInterruption = AtomicBoolean(false)

    // 前后台状态由外部通过 markAppForegroundState 同步，
    // taskRemoved 的停止判断依赖这份状态。
    private val isAppForeground = AtomicBoolean(false)
    /**
     * Compared with a task-removed event time in shouldSkipTaskRemovedStop. A return to the
     * foreground at or after the event cancels the stop.
     */
    @Volatile internal var lastAppForegroundAtMs: Long = 0L
    @Volatile private var lastAppBackgroundAtMs: Long = 0L

    private const val SESSION_PREFS_NAME = "ts_record_session"
    private const val SESSION_ACTIVE_KEY = "session_active"
    private const val ABNORMAL_EXIT_REASON_KEY = "abnormal_exit_reason"
    private const val ABNORMAL_EXIT_TS_KEY = "abnormal_exit_ts"
    /**
     * Holds the session-active flag and the abnormal-exit reason and time. Every write uses
     * apply(), so the values reach disk asynchronously but outlive the process once written.
     */
    private fun sessionPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(SESSION_PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Returns "" when no application context is available. Callers treat an empty path as "no
     * directory". prepareOutputFiles creates its recordings in this same filesDir.
     */
    fun getRecordingDebugDirectoryPath(): String {
        // 录音文件保存在应用内部存储目录
        val context = UTSAndroid.getAppContext() ?: return ""
        return context.filesDir.absolutePath
    }

    /**
     * Builds one JSON object per regular file ending in .wav or .m4a, matched without regard to
     * case, so "A.WAV" is listed as "wav". Any other file and any subdirectory is skipped, and an
     * unreadable directory yields an empty array.
     */
    fun listRecordingDebugFiles(): UTSArray<UTSJSONObject> {
        val files = UTSArray<UTSJSONObject>()
        val dirPath = RecorderManager.getRecordingDebugDirectoryPath()
        if (dirPath.isEmpty()) {
            return files
        }
        val directory = File(dirPath)
        for (file in directory.listFiles() ?: arrayOf()) {
            if (!file.isFile) {
                continue
            }
            val name = file.name
            val format = when {
                name.lowercase().endsWith(".wav") -> "wav"
                name.lowercase().endsWith(".m4a") -> "m4a"
                else -> ""
            }
            if (format.isEmpty()) {
                continue
            }
            val item = UTSJSONObject()
            item.set("name", name)
            item.set("path", file.absolutePath)
            item.set("ext", format)
            item.set("size", file.length())
            item.set("createdAt", RecorderManager.getFileCreatedAt(file))
            // recordedAt comes from the file name and createdAt from file attributes. The two can
            // differ, and recordedAt is 0 for names that do not follow the recording_<number>
            // pattern.
            item.set("recordedAt", RecorderManager.parseRecordedAtFromFileName(name))
            files.add(item)
        }
        return files
    }

    /**
     * Deletes a file only if it sits below the recordings directory after canonical resolution. It
     * returns false for an empty path, a missing context, a path outside the root, a directory or
     * a failed delete.
     */
    fun deleteRecordingDebugFile(filePath: String): Boolean {
        if (filePath.isEmpty()) {
            return false
        }
        val rootDir = File(RecorderManager.getRecordingDebugDirectoryPath())
        if (rootDir.path.isEmpty()) {
            return false
        }
        val canonicalRootDir = rootDir.canonicalFile
        // canonicalFile resolves ".." segments and symbolic links, so a path such as
        // <root>/../other.wav is compared by where it really points.
        val canonicalTargetFile = File(filePath).canonicalFile
        val rootPath = canonicalRootDir.path
        // The trailing separator stops a sibling such as "/data/files2/x.wav" from passing as
        // inside "/data/files". It also means the root directory itself never matches.
        val rootPrefix = if (rootPath.endsWith(File.separator)) rootPath else rootPath + File.separator
        if (!canonicalTargetFile.path.startsWith(rootPrefix)) {
            console.log("RecorderManager: 拒绝删除非录音目录文件: ${filePath}")
            return false
        }
        if (!canonicalTargetFile.isFile) {
            return false
        }
        return canonicalTargetFile.delete()
    }

    /**
     * Uses the file system's creation time where the platform reports it. Any exception falls back
     * to the last-modified time, so a value is always returned.
     */
    private fun getFileCreatedAt(file: File): Long {
        return try {
            Files.readAttributes(file.toPath(), BasicFileAttributes::class.java).creationTime().toMillis()
        } catch (_: Exception) {
            file.lastModified()
        }
    }

    /**
     * Reads the number between "recording_" and the last dot. "recording_1234567890.wav" has 10
     * digits and is taken as seconds, so it gives 1234567890000. A 13-digit value is returned as
     * milliseconds unchanged, and anything unparsable gives 0.
     */
    private fun parseRecordedAtFromFileName(name: String): Long {
        val dotIndex = name.lastIndexOf('.')
        // dotIndex <= the prefix length rejects names with no dot and names with an empty number,
        // such as "recording_.wav".
        if (!name.startsWith("recording_") || dotIndex <= "recording_".length) {
            return 0L
        }
        val timestamp = name.substring("recording_".length, dotIndex)
        val raw = timestamp.toLongOrNull() ?: return 0L
        return if (timestamp.length >= 13) raw else raw * 1000L
    }

    // 记录前后台切换时间，供 taskRemoved 到来时判断是否需要停止录音。
    fun markAppForegroundState(foreground: Boolean) {
        val now = System.currentTimeMillis()
        isAppForeground.set(foreground)
        if (foreground) {
            lastAppForegroundAtMs = now
        } else {
            lastAppBackgroundAtMs = now
        }
        console.log("RecorderManager: appForeground=$foreground at=$now")
    }

    /**
     * Clears any earlier abnormal-exit record first, so a new session never carries a reason left
     * by a previous one.
     */
    private fun markPersistedSessionActive() {
        val context = UTSAndroid.getAppContext() ?: return
        clearAbnormalExit()
        sessionPrefs(context).edit().putBoolean(SESSION_ACTIVE_KEY, true).apply()
    }

    private fun clearPersistedSessionActive() {
        val context = UTSAndroid.getAppContext() ?: return
        sessionPrefs(context).edit().remove(SESSION_ACTIVE_KEY).apply()
    }

    /**
     * Reads the persisted flag and not isRecording. It stays true after the process dies
     * mid-recording, until a later stop or task-removed path clears it.
     */
    fun isPersistedSessionActive(): Boolean {
        val context = UTSAndroid.getAppContext() ?: return false
        return sessionPrefs(context).getBoolean(SESSION_ACTIVE_KEY, false)
    }

    /**
     * Stores the reason together with the current time. stopAll keeps both when it is called with
     * clearAbnormalExitFlag = false, as stopForTaskRemoved does.
     */
    fun markAbnormalExit(reason: String) {
        val context = UTSAndroid.getAppContext() ?: return
        sessionPrefs(context).edit()
            .putString(ABNORMAL_EXIT_REASON_KEY, reason)
            .putLong(ABNORMAL_EXIT_TS_KEY, System.currentTimeMillis())
            .apply()
        console.log("RecorderManager: markAbnormalExit reason=$reason")
    }

    fun getAbnormalExitReason(): String {
        val context = UTSAndroid.getAppContext() ?: return ""
        return sessionPrefs(context).getString(ABNORMAL_EXIT_REASON_KEY, "") ?: ""
    }

    fun clearAbnormalExit() {
        val context = UTSAndroid.getAppContext() ?: return
        sessionPrefs(context).edit()
            .remove(ABNORMAL_EXIT_REASON_KEY)
            .remove(ABNORMAL_EXIT_TS_KEY)
            .apply()
    }

    /**
     * Returning false means "go ahead and stop", which always happens when nothing is recording.
     * For example, an event at t=1000 with a return to the foreground at t=1200 is skipped. A last
     * foreground time of 900 while still in the background leads to a stop.
     */
    internal fun shouldSkipTaskRemovedStop(eventAtMs: Long): Boolean {
        if (!isRecording.get()) {
            return false
        }
        // 当前在前台，或最后一次回到前台的时间不早于事件时间时，不停止录音。
        if (isAppForeground.get()) {
            return true
        }
        return lastAppForegroundAtMs >= eventAtMs
    }

    /**
     * Marks the abnormal exit before stopping, then stops without clearing that mark and without
     * callbacks. When nothing is recording, or the stop throws, it only clears the session flag
     * and stops the foreground service.
     */
    internal fun stopForTaskRemoved() {
        markAbnormalExit("task_removed")
        val context = UTSAndroid.getAppContext()
        try {
            if (isRecording.get()) {
                stopAll(false, false)
                return
            }
            clearPersistedSessionActive()
            context?.let { RecordingForegroundService.stop(it) }
        } catch (_: Exception) {
            clearPersistedSessionActive()
            context?.let {
                try {
                    RecordingForegroundService.stop(it)
                } catch (_: Exception) {
                }
            }
        }
    }

    fun handleTaskRemoved() {
        // The event time is taken on arrival, before any delay. A foreground switch recorded by
        // markAppForegroundState afterwards can then be compared against it.
        val eventAtMs = System.currentTimeMillis()
        console.log("RecorderManager: handleTaskRemoved received, isRecording=${isRecording.get()}, appForeground=${isAppForeground.get()}")
        // 延迟一段时间再决策，避免前后台切换过程中误停录音。
        ioScope.launch {
            handleTaskRemoved(eventAtMs)
        }
    }

    /**
     * Always returns true, even when stopping threw. On failure the session flag is still cleared
     * and the foreground service is asked to stop, each step in its own try.
     */
    fun forceStopSession(notifyCallbacks: Boolean = false): Boolean {
        val context = UTSAndroid.getAppContext()
        try {
            if (isRecording.get()) {
                stopAll(true, notifyCallbacks)
            } else {
                clearPersistedSessionActive()
                context?.let { RecordingForegroundService.stop(it) }
            }
            return true
        } catch (e: Exception) {
            console.log("RecorderManager: forceStopSession 异常: ${e.message}")
            clearPersistedSessionActive()
            context?.let {
                try {
                    RecordingForegroundService.stop(it)
                } catch (_: Exception) {
                }
            }
            return true
        }
    }

    private var audioRecord: AudioRecord? = null
    /**
     * The WAV file of the current or last recording. It stays set after stop so getCurrentWavPath
     * and cleanupRecordingFile can still reach it.
     */
    private var outputWavFile: File? = null
    /**
     * Job of the running capture loop. stopCurrentCaptureLoop joins it and resets it to null.
     */
    internal var recordingJob: Job? = null
    private var currentQuality: String = "standard"
    /**
     * preferredSource is what the next start or switch will use. activeSource is what the running
     * AudioRecord actually captures, and getRecordingSource reports it only while recording.
     */
    private var preferredSource: String = "mic"
    private var activeSource: String = "mic"
    private var captureSource: AudioCaptureSource? = null
    internal val isRecording = AtomicBoolean(false)
    private val isPaused = AtomicBoolean(false)  // 暂停状态标志
    /**
     * One of "idle", "recording", "paused", "stopped" or "error". It is written from both the
     * lifecycle methods and the capture loop without a lock.
     */
    internal var currentStatus: String = "idle"  // 当前录音状态
    private var recordingFilePath: String = ""  // 当前录音文件路径

    // 音频参数 - 根据质量设置动态配置
    private var sampleRate: Int = 16000 // 默认标准质量 16000Hz (高质量为 44100Hz)
    /**
     * Rate the current recording's files are written at. It is the rate the AudioRecord reports,
     * which can differ from the quality's requested sampleRate, and it also drives stream
     * resampling.
     */
    private var fileSampleRate: Int = 16000
    private var channelConfig: Int = AudioFormat.CHANNEL_IN_MONO
    private var audioFormat: Int = AudioFormat.ENCODING_PCM_16BIT
    /**
     * Set by initializeRecorder and setRecordingQuality. Each new AudioRecord and the capture
     * loop's read buffer use it.
     */
    private var bufferSizeInBytes: Int = 0 // 动态计算缓冲区大小
    private var aacWriter: AacM4aWriter? = null

    // 音频效果器
    private var noiseSuppressor: NoiseSuppressor? = null
    private var acousticEchoCanceler: AcousticEchoCanceler? = null
    private var automaticGainControl: AutomaticGainControl? = null

    // 音频焦点（当前不主动请求，停止时仍会尝试释放）
    private var audioFocusRequest: AudioFocusRequest? = null
    private var afChangeListener: AudioManager.OnAudioFocusChangeListener? = null

    // 协程调度域。
    // 录音循环在 IO 线程读写 AudioRecord，音频帧通过队列交给单独的发送协程处理。
    private val ioScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    // captureLoopVersion 的作用是给采集协程打版本号。
    // 当设备切换或主动停止采集时，旧协程可能还没完全退出；
    // 如果不加这个裁决，新旧协程就会同时向 AudioRecord / Socket / 本地文件写数据，
    // 最终表现为音频串线、静音或者写入失败。
    private val captureLoopVersion = AtomicInteger(0)
    /**
     * Function that sends one 16 kHz PCM buffer natively and returns 0 on success. It is guarded
     * by nativeAudioRouteLock for binding, and unbind compares by instance.
     */
    private val nativeAudioSender = AtomicReference<((ByteBuffer) -> Int)?>(null)
    private val nativeSocketAudioEnabled = AtomicBoolean(false)
    /**
     * Bumped by every queue clear. Frames carry the generation they were made under, and any frame
     * whose number no longer matches is dropped instead of delivered.
     */
    private val nativeAudioGeneration = AtomicInteger(0)
    /**
     * nativeAudioRouteLock guards the pending queue, its byte count and sender binding.
     * nativeAudioSendLock serializes each native send with pauseNativeSocketAudioStream.
     */
    private val nativeAudioRouteLock = Any()
    private val nativeAudioSendLock = Any()

    // 音频流回调
    private var audioStreamCallback: ((ByteBuffer) -> Unit)? = null

    // 流式处理状态：可独立于录音状态控制
    private val isStreamProcessing = AtomicBoolean(false)

    // 等待内录授权返回后再启动录音的标记
    internal val pendingStartAfterPermission = AtomicBoolean(false)
    /**
     * pendingSourceAfterPermission and pendingSwitchSource record what a permission grant or a
     * foreground-ready wait should finish. stopAll clears both.
     */
    internal var pendingSourceAfterPermission: String? = null
    internal var pendingSwitchSource: String? = null

    // 等待 internal 前台服务 ready 后再启动录音的标记
    internal val pendingStartAfterForegroundReady = AtomicBoolean(false)
    /**
     * Set for the whole of one asynchronous wait, so a second start or switch while waiting does
     * not start another wait.
     */
    internal val waitingForInternalForegroundReady = AtomicBoolean(false)

    /**
     * hasSentFirstAudioData limits the first-delivery log to once per recording.
     * hasWarnedNoCallback limits the missing-destination warning the same way, and start resets
     * both.
     */
    private var hasSentFirstAudioData = false
    private var hasWarnedNoCallback = false

    // 重采样状态：保存上一块音频的最后一个样本，用于线性插值
    private var resamplerLastSample: Short? = null

    /**
     * Decodes little-endian 16-bit samples: bytes 0x34, 0x12 give 0x1234. An odd trailing byte is
     * ignored, because n is size / 2.
     */
    private fun bytesToShorts(bytes: ByteArray): ShortArray {
        val n = bytes.size / 2
        val out = ShortArray(n)
        var i = 0
        var j = 0
        while (j < n) {
            val lo = bytes[i].toInt() and 0xFF
            val hi = bytes[i + 1].toInt() and 0xFF
            out[j] = ((hi shl 8) or lo).toShort()
            i += 2
            j += 1
        }
        return out
    }

    /**
     * Inverse of bytesToShorts: each sample becomes its low byte, then its high byte.
     */
    private fun shortsToBytes(shorts: ShortArray): ByteArray {
        val out = ByteArray(shorts.size * 2)
        var i = 0
        for (s in shorts) {
            val v = s.toInt()
            out[i] = (v and 0xFF).toByte()
            out[i + 1] = ((v shr 8) and 0xFF).toByte()
            i += 2
        }
        return out
    }

    /**
     * Linear interpolation to 16 kHz. For 1600 samples at 44100 Hz, the ratio is about 0.3628 and
     * outLen is 580. Output 1 reads source position 2.756, mixing input[2] and input[3] with
     * weight 0.756. At 8000 Hz the ratio is 2, and output 3 sits halfway between input[1] and
     * input[2].
     */
    private fun resampleTo16kHz(input: ShortArray, inputRate: Int): ShortArray {
        val ratio = 16000.0 / inputRate.toDouble()
        // max(1, …) guarantees at least one output sample, even for a very short input.
        val outLen = kotlin.math.max(1, (input.size * ratio).toInt())
        val out = ShortArray(outLen)
        val prev = resamplerLastSample
        var i = 0
        while (i < outLen) {
            val srcPos = i / ratio
            val idx = srcPos.toInt()
            val frac = srcPos - idx.toDouble()
            val a = if (idx < 0) {
                prev ?: input[0]
            } else {
                input[idx]
            }
            // Past the end of the block, b clamps to the last input sample. With 8000 Hz input,
            // the final output (position 1599.5) therefore repeats input[1599].
            val b = if (idx + 1 < input.size) {
                input[idx + 1]
            } else {
                input[input.size - 1]
            }
            val interp = a.toDouble() + (b.toDouble() - a.toDouble()) * frac
            out[i] = when {
                interp < Short.MIN_VALUE.toDouble() -> Short.MIN_VALUE
                interp > Short.MAX_VALUE.toDouble() -> Short.MAX_VALUE
                else -> interp.toInt().toShort()
            }
            i++
        }
        // Stores the block's last sample for the next call. processAudioStream resets it to null
        // when no resampling is needed.
        resamplerLastSample = input[input.size - 1]
        return out
    }

    // 根据录音质量获取对应的采样率
    private fun getSampleRateFromQuality(quality: String?): Int {
        // Any unknown quality, including null, falls back to 16000 Hz, the same as "standard".
        return when (quality) {
            "voice" -> 8000            // 语音
            "medium" -> 22050          // 中等
            "standard" -> 16000        // 标准
            "high" -> 44100            // 高质量
            else -> 16000
        }
    }

    /**
     * Anything other than exactly "internal", including null or "Internal", becomes "mic".
     */
    private fun normalizeSource(source: String?): String {
        return if (source == "internal") "internal" else "mic"
    }

    /**
     * Playback capture needs API 29 (Q) or later.
     */
    private fun isInternalRecordingSupported(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    }

    /**
     * The grant result is handled on Main, because the bridge's callback can arrive on another
     * thread.
     */
    private fun requestInternalRecordingPermission(activity: Activity) {
        console.log("RecorderManager: 请求内录授权，isRecording=${isRecording.get()}, preferredSource=$preferredSource")
        ProjectionPermissionBridge.requestPermission(activity) { granted ->
            ioScope.launch(Dispatchers.Main) {
                handleInternalRecordingPermissionResult(granted)
            }
        }
    }

    /**
     * 初始化录音器（不开始录音，仅准备资源）
     * 
     * @param debug 调试模式
     */
    fun initializeRecorder(debug: Boolean = false) {
        // Resets the status to "idle" without touching a running recording. It is the only place
        // audioManager and telephonyManager are obtained; without it, isSystemInCall always
        // reports false and registerPhoneListener does nothing.
        debugMode = debug
        currentStatus = "idle"
        
        // 动态计算最小缓冲区大小
        sampleRate = getSampleRateFromQuality(currentQuality)
        // getMinBufferSize returns a negative error code for unsupported parameters. coerceAtLeast
        // still leaves 8192 in that case.
        val minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)
        
        // 使用系统推荐的最小大小，但确保至少有 8KB
        bufferSizeInBytes = minBufferSize.coerceAtLeast(8192)
        
        console.log("RecorderManager: 📊 缓冲区大小 - 系统推荐: ${minBufferSize} bytes, 实际使用: ${bufferSizeInBytes} bytes")
        
        // 预先获取系统服务
        try {
            val context = UTSAndroid.getAppContext()
            if (context != null) {
                // 获取系统 AudioManager 与 TelephonyManager，用于通话中断判断。
                audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            }
        } catch (e: Exception) {
            if (debugMode) {
                console.log("RecorderManager: 获取系统服务失败: ${e.message}")
            }
        }
        
        if (debugMode) {
            console.log("RecorderManager: 初始化完成，采样率: ${sampleRate}, 缓冲区大小: ${bufferSizeInBytes}")
        }
    }

    /**
     * 设置录音质量
     * 
     * @param quality 录音质量：voice, standard, medium, high
     */
    fun setRecordingQuality(quality: String) {
        // During a recording, this changes bufferSizeInBytes for the next AudioRecord but not the
        // file rate. buildAudioRecord keeps fileSampleRate while isRecording is true.
        currentQuality = quality
        sampleRate = getSampleRateFromQuality(quality)

        // 质量变更后重新计算缓冲区大小
        val minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)
        bufferSizeInBytes = minBufferSize.coerceAtLeast(8192)

        console.log("RecorderManager: 📊 质量变更后缓冲区大小 - 系统推荐: ${minBufferSize} bytes, 实际使用: ${bufferSizeInBytes} bytes")

        if (debugMode) {
            console.log("RecorderManager: 设置录音质量为 $quality (采样率: ${sampleRate} Hz)")
        }
    }

    /**
     * 获取当前录音质量
     * 
     * @return 当前质量：voice, standard, medium, high
     */
    fun getCurrentQuality(): String {
        return currentQuality
    }

    fun setRecordingSource(source: String) {
        preferredSource = normalizeSource(source)
    }

    /**
     * While recording this reports the source actually capturing; otherwise it reports the one the
     * next start will use.
     */
    fun getRecordingSource(): String {
        return if (isRecording.get()) activeSource else preferredSource
    }

    fun isInternalRecordingAvailable(): Boolean {
        return isInternalRecordingSupported()
    }

    fun hasInternalRecordingPermission(): Boolean {
        return ProjectionPermissionBridge.hasPermission()
    }

    /**
     * Only asks for the grant. Unlike the start path, it does not set pendingStartAfterPermission,
     * so a grant obtained this way does not by itself start recording.
     */
    fun requestInternalRecordingPermission(): Boolean {
        if (!isInternalRecordingSupported()) {
            recordingEventCallback?.invoke("device_unavailable")
            return false
        }
        val currentActivity = UTSAndroid.getUniActivity() ?: return false
        if (currentActivity.isFinishing || currentActivity.isDestroyed) {
            console.log("RecorderManager: 当前 Activity 无效(isFinishing/isDestroyed)，无法拉起内录授权页")
            recordingEventCallback?.invoke("error")
            return false
        }
        pendingSourceAfterPermission = "internal"
        requestInternalRecordingPermission(currentActivity)
        return true
    }

    private fun registerPhoneListener() {
        val manager = telephonyManager ?: return
        // A listener from an earlier start that was deferred or failed is replaced, not added to.
        phoneListener?.let { runCatching { manager.listen(it, PhoneStateListener.LISTEN_NONE) } }
        phoneListener = object : PhoneStateListener() {
            @Deprecated("Deprecated in Java")
            override fun onCallStateChanged(state: Int, phoneNumber: String?) {
                // Ringing and off-hook both pause the recording. Idle ends the interruption, which
                // resumes only if the pause came from a call.
                when (state) {
                    TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK -> beginCallInterruption()
                    TelephonyManager.CALL_STATE_IDLE -> endCallInterruption()
                }
            }
        }
        try {
            manager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE)
        } catch (e: Exception) {
            if (debugMode) {
                console.log("RecorderManager: 注册电话监听失败: ${e.message}")
            }
        }
    }

    /**
     * Polled by the capture loop as well as checked before start, so a call is noticed even when
     * the phone listener is missing or never fires. Any failure reading the mode counts as "not in
     * call".
     */
    private fun isSystemInCall(): Boolean {
        val am = audioManager ?: return false
        val mode = try { am.mode } catch (_: Exception) {
            return false
        }
        return mode == AudioManager.MODE_IN_CALL ||
            mode == AudioManager.MODE_RINGTONE ||
            mode == AudioManager.MODE_IN_COMMUNICATION
    }

    /**
     * Does nothing if the recording is already paused. A user pause that is already in place is
     * then not marked as an interruption, and the end of the call leaves it paused.
     */
    internal fun beginCallInterruption() {
        if (!isRecording.get() || isPaused.get()) {
            return
        }
        pausedByInterruption.set(true)
        pauseRecording()
        recordingEventCallback?.invoke("interruption_began")
        console.log("RecorderManager: 检测到来电/通话，已自动暂停录音")
    }

    internal fun endCallInterruption() {
        // getAndSet consumes the flag, so duplicate IDLE events or loop polls resume at most once.
        if (!pausedByInterruption.getAndSet(false)) {
            return
        }
        if (isRecording.get() && isPaused.get()) {
            resumeRecording()
            recordingEventCallback?.invoke("interruption_resume")
            console.log("RecorderManager: 通话结束，已自动恢复录音")
        }
    }

    /**
     * Runs on the capture thread every loop iteration, including while paused, because the loop
     * keeps polling every 100 ms. The actual pause or resume is posted to Main.
     */
    private fun maybeHandleCallInterruption() {
        val now = System.currentTimeMillis()
        if (now - lastCallStateCheckMs < CALL_STATE_CHECK_INTERVAL_MS) {
            return
        }
        lastCallStateCheckMs = now
        val inCall = isSystemInCall()
        if (inCall) {
            // The pausedByInterruption check avoids posting a second pause while one from an
            // earlier poll is still pending.
            if (isRecording.get() && !isPaused.get() && !pausedByInterruption.get()) {
                ioScope.launch(Dispatchers.Main) {
                    beginCallInterruption()
                }
            }
        } else if (pausedByInterruption.get()) {
            ioScope.launch(Dispatchers.Main) {
                endCallInterruption()
            }
        }
    }

    /**
     * Writes a 44-byte PCM header with both size fields at 0. stopAll patches them later through
     * updateWavHeader. For 16000 Hz mono 16-bit, byteRate is 32000 and block align is 2.
     */
    private fun writeWavHeader(wavFile: File, sampleRate: Int, channels: Int, bitsPerSample: Int) {
        val byteRate = sampleRate * channels * bitsPerSample / 8
        BufferedOutputStream(FileOutputStream(wavFile, false)).use { out ->
            val header = ByteArray(44)
            val bb = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN)
            bb.put("RIFF".toByteArray())
            bb.putInt(0)
            bb.put("WAVE".toByteArray())
            bb.put("fmt ".toByteArray())
            bb.putInt(16)
            bb.putShort(1)
            bb.putShort(channels.toShort())
            bb.putInt(sampleRate)
            bb.putInt(byteRate)
            bb.putShort((channels * bitsPerSample / 8).toShort())
            bb.putShort(bitsPerSample.toShort())
            bb.put("data".toByteArray())
            bb.putInt(0)
            out.write(header, 0, header.size)
            out.flush()
        }
    }

    /**
     * Creates the WAV file first, so it exists even if the AAC writer fails. recordingFilePath
     * points to the m4a on success, or to the WAV via disableAacWriter on failure.
     */
    private fun prepareOutputFiles(context: Context, outputSampleRate: Int) {
        fileSampleRate = outputSampleRate
        val appDir = context.filesDir
        outputWavFile = File(appDir, "recording_${System.currentTimeMillis()}.wav")
        if (outputWavFile?.exists() == true) {
            outputWavFile?.delete()
        }
        outputWavFile?.createNewFile()
        outputWavFile?.let { wavFile ->
            writeWavHeader(wavFile, fileSampleRate, 1, 16)
            console.log("RecorderManager: WAV 文件已创建（备用）: ${wavFile.absolutePath}")
        }

        try {
            // This reads the clock again, so the m4a name can differ from the WAV name by a few
            // milliseconds.
            val m4aFile = File(appDir, "recording_${System.currentTimeMillis()}.m4a")
            aacWriter = AacM4aWriter(m4aFile, fileSampleRate, 1, 40000).also { it.start() }
            recordingFilePath = m4aFile.absolutePath
            console.log("RecorderManager: AAC 编码器已启动，输出文件: $recordingFilePath, sampleRate=$fileSampleRate")
        } catch (e: Exception) {
            disableAacWriter("aac_start_failed", e)
        }
    }

    /**
     * Drops the AAC writer for the rest of the recording and points recordingFilePath at the WAV
     * file if that exists. The writer is detached before it is stopped, so the capture loop stops
     * feeding it.
     */
    private fun disableAacWriter(reason: String, error: Exception?) {
        val writer = aacWriter
        aacWriter = null
        outputWavFile?.takeIf { it.exists() }?.let { recordingFilePath = it.absolutePath }
        val errorMessage = error?.message ?: "unknown"
        console.log("RecorderManager: ⚠️ AAC 已降级为 WAV，reason=$reason, error=$errorMessage, wav=$recordingFilePath")
        // When stop itself has already thrown, it is not called a second time.
        if (reason != "aac_stop_failed") {
            try {
                writer?.stop()
            } catch (stopException: Exception) {
                console.log("RecorderManager: ⚠️ AAC 降级清理失败: ${stopException.message}")
            }
        }
    }

    /**
     * Returns null when no MediaProjection can be obtained, which callers report as an error or as
     * device_unavailable.
     */
    private fun createCaptureSource(context: Context, source: String): AudioCaptureSource? {
        return when (normalizeSource(source)) {
            "internal" -> {
                // 优先复用已持有的授权结果，拿不到时再尝试直接创建，仍失败则本次内录不可用。
                val projection = ProjectionPermissionBridge.takeHeldMediaProjection()
                    ?: ProjectionPermissionBridge.createMediaProjection(context)
                // On API 35 and above a grant serves one projection, so the next start asks again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    ProjectionPermissionBridge.clearPermission()
                }
                if (projection == null) {
                    console.log("RecorderManager: ❌ 无法创建 MediaProjection")
                    null
                } else {
                    PlaybackCaptureSource(projection)
                }
            }
            else -> MicrophoneCaptureSource()
        }
    }

    private fun releaseAudioEffects() {
        try {
            noiseSuppressor?.release()
            acousticEchoCanceler?.release()
            automaticGainControl?.release()
        } catch (_: Exception) {
        }
        noiseSuppressor = null
        acousticEchoCanceler = null
        automaticGainControl = null
    }

    /**
     * stop and release each have their own try, so a failing stop still releases the record.
     */
    private fun releaseAudioRecord() {
        try {
            audioRecord?.stop()
        } catch (e: Exception) {
            if (debugMode) {
                console.log("RecorderManager: 停止 AudioRecord 失败: ${e.message}")
            }
        }
        try {
            audioRecord?.release()
        } catch (e: Exception) {
            if (debugMode) {
                console.log("RecorderManager: 释放 AudioRecord 失败: ${e.message}")
            }
        }
        audioRecord = null
    }

    /**
     * The capture source is released after the AudioRecord that was built from it, in both stopAll
     * and switchRecordingSource.
     */
    private fun releaseCaptureSource() {
        try {
            captureSource?.release()
        } catch (_: Exception) {
        }
        captureSource = null
    }

    /**
     * Any previous effects are released first, so effects are never left attached to an old
     * session. The three effects share one try, so an exception stops any later effect from being
     * created.
     */
    private fun configureAudioEffectsIfNeeded(source: AudioCaptureSource, record: AudioRecord) {
        releaseAudioEffects()
        if (!source.supportsAudioEffects) {
            return
        }
        try {
            val sessionId = record.audioSessionId
            console.log("RecorderManager: audioSessionId = $sessionId")
            if (NoiseSuppressor.isAvailable()) {
                noiseSuppressor = NoiseSuppressor.create(sessionId)
                noiseSuppressor?.setEnabled(true)
                console.log("RecorderManager: NoiseSuppressor enabled")
            } else {
                console.log("RecorderManager: NoiseSuppressor not available")
            }
            if (AcousticEchoCanceler.isAvailable()) {
                acousticEchoCanceler = AcousticEchoCanceler.create(sessionId)
                acousticEchoCanceler?.setEnabled(true)
                console.log("RecorderManager: AcousticEchoCanceler enabled")
            } else {
                console.log("RecorderManager: AcousticEchoCanceler not available")
            }
            if (AutomaticGainControl.isAvailable()) {
                automaticGainControl = AutomaticGainControl.create(sessionId)
                automaticGainControl?.setEnabled(true)
                console.log("RecorderManager: AutomaticGainControl enabled")
            } else {
                console.log("RecorderManager: AutomaticGainControl not available")
            }
        } catch (e: Exception) {
            console.log("RecorderManager: AudioEffect 初始化失败: ${e.message}")
        }
    }

    /**
     * Each launch takes a new version number. The loop it starts is bound to that number and ends
     * once the number moves on, even if isRecording stays true across a source switch.
     */
    private fun launchCaptureLoop() {
        val record = audioRecord ?: return
        val wavFile = outputWavFile ?: return
        val loopVersion = captureLoopVersion.incrementAndGet()
        recordingJob = ioScope.launch { 
            launchCaptureLoop(record, wavFile, loopVersion)
        }
    }

    /**
     * runBlocking holds the calling thread until the loop's finally block has flushed and closed
     * the WAV stream. Callers can then release the AudioRecord and patch the header without the
     * loop still reading or writing.
     */
    private fun stopCurrentCaptureLoop() {
        captureLoopVersion.incrementAndGet()
        // 版本号变更后旧的采集循环会自行退出，这里等待其结束
        runBlocking {
            recordingJob?.join()
        }
        recordingJob = null
    }

    private fun buildAudioRecord(source: AudioCaptureSource): AudioRecord {
        // A source switch keeps the running recording's rate, even after a quality change.
        val rate = if (isRecording.get()) fileSampleRate else sampleRate
        val record = source.createAudioRecord(rate, channelConfig, audioFormat, bufferSizeInBytes)
        // An AudioRecord that fails to initialize is reported by state, not by an exception. This
        // line turns it into one so prepareCapture can release the source.
        if (record.state != AudioRecord.STATE_INITIALIZED) {
            throw IllegalStateException("AudioRecord 初始化失败，状态: ${record.state}")
        }
        return record
    }

    /**
     * Returns null when the source cannot be created. It throws, after releasing the source, when
     * the AudioRecord cannot be built, so the caller never owns half a capture.
     */
    private fun prepareCapture(source: String, context: Context): Pair<AudioCaptureSource, AudioRecord>? {
        val captureProvider = createCaptureSource(context, source) ?: return null
        return try {
            Pair(captureProvider, buildAudioRecord(captureProvider))
        } catch (e: Exception) {
            captureProvider.release()
            throw e
        }
    }

    /**
     * Switching to internal starts the foreground service. Leaving internal stops it and clears
     * the projection grant, which relies on activeSource still holding the previous source when
     * this runs.
     */
    private fun updateForegroundServiceForSource(context: Context, source: String) {
        if (source == "internal") {
            RecordingForegroundService.start(context, source)
            return
        }
        if (activeSource == "internal") {
            RecordingForegroundService.stop(context)
            ProjectionPermissionBridge.clearPermission()
        }
    }

    /**
     * Blocks the calling thread, polling every 50 ms for up to 3000 ms, then reports whatever
     * readiness state the service reached.
     */
    private fun ensureInternalForegroundServiceReady(context: Context): Boolean {
        if (!isInternalRecordingSupported()) {
            console.log("RecorderManager: 当前系统版本不支持内录前台服务")
            return false
        }
        if (RecordingForegroundService.isReadyForMediaProjection()) {
            console.log("RecorderManager: internal 前台服务已 ready")
            return true
        }
        console.log("RecorderManager: 等待 internal 前台服务 ready")
        RecordingForegroundService.start(context, "internal")
        runBlocking {
            withTimeoutOrNull(3000L) {
                while (!RecordingForegroundService.isReadyForMediaProjection()) {
                    delay(50L)
                }
            }
        }
        val ready = RecordingForegroundService.isReadyForMediaProjection()
        console.log("RecorderManager: internal 前台服务 ready=$ready")
        return ready
    }

    /**
     * Starts the service and hands the wait to a coroutine on Main. The compareAndSet makes a
     * second request log and return while the first wait is still running.
     */
    private fun waitForInternalForegroundServiceReady(context: Context, reason: String) {
        if (!waitingForInternalForegroundReady.compareAndSet(false, true)) {
            console.log("RecorderManager: 已存在 internal 前台服务等待任务，reason=$reason, pendingStart=${pendingStartAfterForegroundReady.get()}, pendingSwitchSource=$pendingSwitchSource")
            return
        }
        console.log("RecorderManager: 异步等待 internal 前台服务 ready，reason=$reason")
        RecordingForegroundService.start(context, "internal")
        ioScope.launch(Dispatchers.Main) {
            waitForInternalForegroundServiceReady()
        }
    }

    /**
     * 开始录音
     * 
     * @return 是否开始成功
     */
    @Synchronized
    fun startRecordingWithStreaming(): Boolean {
        return try {
            // A repeat call while recording succeeds without side effects.
            if (isRecording.get()) {
                if (debugMode) console.log("RecorderManager: 已在录音中")
                return true
            }

            // 获取 Context
            val context = UTSAndroid.getAppContext()
            if (context == null) {
                if (debugMode) console.log("RecorderManager: 无法获取 Context")
                recordingEventCallback?.invoke("error")
                return false
            }

            // Starting during a call is refused, with both an error state and a call_in_progress
            // event.
            if (isSystemInCall()) {
                console.log("RecorderManager: 通话中，无法开始录音")
                currentStatus = "error"
                recordingStateCallback?.invoke("error")
                recordingEventCallback?.invoke("call_in_progress")
                return false
            }

            var source = normalizeSource(preferredSource)
            if (source == "internal" && !isInternalRecordingSupported()) {
                console.log("RecorderManager: ⚠️ 当前系统版本不支持应用内录，自动降级为麦克风录制")
                source = "mic"
                preferredSource = "mic"
                recordingEventCallback?.invoke("device_unavailable")
            }
            // Internal recording without a grant asks for one first. On API 35 and above a grant is
            // cleared once its projection is made, so every recording asks afresh.
            if (source == "internal" && !ProjectionPermissionBridge.hasPermission()) {
                val currentActivity = UTSAndroid.getUniActivity()
                if (currentActivity == null) {
                    currentStatus = "error"
                    recordingStateCallback?.invoke("error")
                    recordingEventCallback?.invoke("error")
                    return false
                }
                if (currentActivity.isFinishing || currentActivity.isDestroyed) {
                    console.log("RecorderManager: 当前 Activity 无效，无法拉起内录授权页")
                    currentStatus = "error"
                    recordingStateCallback?.invoke("error")
                    recordingEventCallback?.invoke("error")
                    return false
                }
                if (pendingStartAfterPermission.get()) {
                    // 内录授权返回后，授权回调会带着这个标记继续真正启动采集，
                    // 避免把“申请权限”和“开始录音”拆散时产生状态竞争。
                    return true
                }
                // The grant is cleared on API 35 and above before asking, so the flow always waits
                // for a new one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    ProjectionPermissionBridge.clearPermission()
                }
                pendingStartAfterPermission.set(true)
                pendingSourceAfterPermission = "internal"
                requestInternalRecordingPermission(currentActivity)
                return true
            }

            // Recording still starts without a stream destination. The files are written, and
            // writeLoop warns again once.
            if (!hasAudioStreamDestination()) {
                console.log("RecorderManager: ⚠️ 警告 - 音频流回调未设置，录音将无法发送实时流数据")
            }

            // 不主动抢占系统音频焦点，允许与其他应用的音频播放共存
            console.log("RecorderManager: 不请求音频焦点，允许与其他应用音频共存（如抖音、网易云音乐）")
            audioFocusRequest = null
            afChangeListener = null
            
            // 注册电话监听器（监听电话事件，但不抢占音频焦点）
            registerPhoneListener()

            // Like the permission path, this returns true before anything is captured. For
            // internal recording, a true result means "start accepted", not "recording".
            if (source == "internal" && !RecordingForegroundService.isReadyForMediaProjection()) {
                if (pendingStartAfterForegroundReady.get()) {
                    console.log("RecorderManager: 正在等待 internal 前台服务 ready，稍后继续启动")
                    return true
                }
                pendingStartAfterForegroundReady.set(true)
                waitForInternalForegroundServiceReady(context, "start")
                return true
            }

            // prepareCapture runs while isRecording is still false, so buildAudioRecord uses the
            // quality's sampleRate for a new recording.
            val (captureProvider, record) = prepareCapture(source, context) ?: run {
                currentStatus = "error"
                recordingStateCallback?.invoke("error")
                recordingEventCallback?.invoke("error")
                return false
            }
            // Held in the fields at once, so a failure below is released by the catch.
            captureSource = captureProvider
            audioRecord = record

            // A rate of 0 or less from the record falls back to the requested rate. A record that
            // delivers 48000 Hz while 44100 was asked for produces files and resampling at 48000.
            val actualSampleRate = record.sampleRate.takeIf { it > 0 } ?: sampleRate
            if (actualSampleRate != sampleRate) {
                console.log("RecorderManager: ⚠️ AudioRecord 实际采样率与请求不一致，请求=${sampleRate}Hz, 实际=${actualSampleRate}Hz，文件封装将使用实际采样率")
            } else {
                console.log("RecorderManager: AudioRecord 采样率确认: ${actualSampleRate}Hz")
            }

            prepareOutputFiles(context, actualSampleRate)
            // Runs before activeSource is updated, so a previous internal recording followed by a
            // mic start stops the service and clears the grant.
            updateForegroundServiceForSource(context, source)

            activeSource = source
            configureAudioEffectsIfNeeded(captureProvider, record)

            // 标记录音开始
            isRecording.set(true)
            isPaused.set(false)
            isStreamProcessing.set(true)
            currentStatus = "recording"
            // The persisted flag is set only once the record and files exist. A failure after this
            // point clears it again in the catch.
            markPersistedSessionActive()

            // Per-recording state is reset so the resampler does not interpolate from the previous
            // recording's last sample and the first-delivery log fires again.
            hasSentFirstAudioData = false
            hasWarnedNoCallback = false
            resamplerLastSample = null
            pausedByInterruption.set(false)
            lastCallStateCheckMs = 0L

            // 启动 AudioRecord
            audioRecord?.startRecording()

            // Failing to enter the recording state throws into the catch below, which undoes the
            // flags, the session mark, the record, the AAC writer and the foreground service.
            if (audioRecord?.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
                throw IllegalStateException("AudioRecord 未进入录制状态")
            }

            console.log("RecorderManager: AudioRecord 已启动")

            // 在后台线程中执行录音任务
            // 待写入的 WAV 文件复制本地用于写入线程，避免 outputWavFile 引用变更
            launchCaptureLoop()

            console.log("RecorderManager: 开始录音，录音循环任务已启动")

            if (debugMode) console.log("RecorderManager: 开始录音 (debug mode)")

            // 通知状态改变
            recordingStateCallback?.invoke("recording")
            recordingEventCallback?.invoke("start")
            
            return true
        } catch (e: Exception) {
            // Every step of start may have partly run by this point. The cleanup calls each
            // tolerate resources that were never created.
            if (debugMode) console.log("RecorderManager: 开始录音失败: ${e.message}")

            // 停止录音
            isRecording.set(false)
            isPaused.set(false)
            isStreamProcessing.set(false)
            clearPersistedSessionActive()

            // 清理资源
            releaseAudioRecord()
            releaseAudioEffects()
            releaseCaptureSource()
            // Stopping the AAC writer here also makes recordingFilePath point at the WAV file if
            // it was created.
            disableAacWriter("start_failed", e)
            val context = UTSAndroid.getAppContext()
            if (context != null) {
                RecordingForegroundService.stop(context)
            }

            currentStatus = "error"
            recordingStateCallback?.invoke("error")
            recordingEventCallback?.invoke("error")
            
            return false
        }
    }

    @Synchronized
    fun switchRecordingSource(source: String): Boolean {
        // Order of work while recording: the target capture is prepared while the old one keeps
        // running. Only after that succeeds is the old loop stopped, so a failed prepare leaves
        // the recording untouched.
        val normalized = normalizeSource(source)
        val previousPreferred = preferredSource
        val previousActive = activeSource
        console.log("RecorderManager: 开始切换录音源 $previousActive -> $normalized, isRecording=${isRecording.get()}, isPaused=${isPaused.get()}")
        // When nothing is recording, this only records the choice for the next start.
        if (!isRecording.get()) {
            preferredSource = normalized
            pendingSwitchSource = null
            console.log("RecorderManager: 当前未录音，仅更新 preferredSource=$normalized")
            return true
        }
        // 录音进行中的录音源切换不能直接替换 AudioRecord。
        // 先 pending，再为目标源准备新 capture；准备成功后再停旧 capture 并切换，
        // 切换失败时恢复旧的 source 记录。
        pendingSwitchSource = normalized
        if (normalized == activeSource) {
            preferredSource = normalized
            pendingSwitchSource = null
            console.log("RecorderManager: 目标录音源与当前一致，跳过切换")
            return true
        }
        if (normalized == "internal" && !isInternalRecordingSupported()) {
            pendingSwitchSource = null
            console.log("RecorderManager: 切换失败，系统版本不支持内录，回滚到 $previousPreferred")
            recordingEventCallback?.invoke("device_unavailable")
            return false
        }
        // Returns true after asking for the grant, and pendingSwitchSource stays set to
        // "internal". The switch itself is not done here.
        if (normalized == "internal" && !ProjectionPermissionBridge.hasPermission()) {
            val currentActivity = UTSAndroid.getUniActivity()
            if (currentActivity == null) {
                pendingSwitchSource = null
                console.log("RecorderManager: 切换失败，无法获取当前 Activity，无法拉起内录授权")
                return false
            }
            if (currentActivity.isFinishing || currentActivity.isDestroyed) {
                pendingSwitchSource = null
                console.log("RecorderManager: 当前 Activity 无效，无法拉起内录授权页")
                recordingEventCallback?.invoke("device_unavailable")
                return false
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                ProjectionPermissionBridge.clearPermission()
            }
            pendingSourceAfterPermission = "internal"
            console.log("RecorderManager: 切换到内录前尚未授权，先发起授权")
            requestInternalRecordingPermission(currentActivity)
            return true
        }
        val context = UTSAndroid.getAppContext()
        if (context == null) {
            pendingSwitchSource = null
            console.log("RecorderManager: 切换失败，无法获取 AppContext")
            return false
        }
        // Returns true with pendingSwitchSource still set while the foreground service becomes
        // ready asynchronously.
        if (normalized == "internal" && !RecordingForegroundService.isReadyForMediaProjection()) {
            console.log("RecorderManager: internal 前台服务尚未 ready，进入异步等待")
            waitForInternalForegroundServiceReady(context, "switch")
            return true
        }
        // isRecording is true here, so the new AudioRecord is built at fileSampleRate and its
        // samples keep matching the WAV and AAC files already being written.
        val prepared = prepareCapture(normalized, context) ?: run {
            pendingSwitchSource = null
            console.log("RecorderManager: 切换失败，prepareCapture 返回 null，回滚到 $previousPreferred")
            recordingEventCallback?.invoke("device_unavailable")
            return false
        }
        // The pause state carries over, so a paused recording stays paused on the new source and a
        // running one keeps streaming.
        val wasPaused = isPaused.get()
        return try {
            console.log("RecorderManager: capture 已准备完成，开始替换 AudioRecord")
            // The old loop must end before its AudioRecord is released and before a new loop
            // starts writing to the same WAV file.
            stopCurrentCaptureLoop()
            releaseAudioEffects()
            releaseAudioRecord()
            releaseCaptureSource()
            updateForegroundServiceForSource(context, normalized)
            captureSource = prepared.first
            audioRecord = prepared.second
            preferredSource = normalized
            activeSource = normalized
            pendingSwitchSource = null
            configureAudioEffectsIfNeeded(prepared.first, prepared.second)
            audioRecord?.startRecording()
            isPaused.set(wasPaused)
            isStreamProcessing.set(!wasPaused)
            currentStatus = if (wasPaused) "paused" else "recording"
            // The new loop opens the WAV file in append mode, so samples from the new source
            // follow the old ones in the same file.
            launchCaptureLoop()
            console.log("RecorderManager: 录音源切换成功 activeSource=$normalized")
            recordingEventCallback?.invoke("source_changed")
            true
        } catch (e: Exception) {
            // On failure the source names are restored and the prepared capture released. The
            // old capture has already been released by this point, so the recording is stopped and
            // its files finished rather than left marked as recording with nothing capturing.
            preferredSource = previousPreferred
            activeSource = previousActive
            pendingSwitchSource = null
            prepared.second.release()
            prepared.first.release()
            console.log("RecorderManager: ❌ 切换录音源失败，录音已停止: ${e.message}")
            // stopAll with defaults clears the abnormal-exit record and sends stop callbacks
            // before the device_unavailable event.
            stopAll()
            recordingEventCallback?.invoke("device_unavailable")
            false
        }
    }

    @Synchronized
    fun stopAll(clearAbnormalExitFlag: Boolean = true, notifyCallbacks: Boolean = true) {
        // Pending permission and foreground waits are cancelled even when nothing is recording, so
        // a late grant or ready signal sees no pending start.
        pendingStartAfterPermission.set(false)
        pendingStartAfterForegroundReady.set(false)
        pendingSourceAfterPermission = null
        pendingSwitchSource = null
        
        // 如果未在录音，直接返回
        if (!isRecording.get()) {
            return
        }

        // 立即标记停止并清除流处理，确保不再发送数据
        isRecording.set(false)
        isStreamProcessing.set(false)
        // Bumping the generation here means frames already queued, or in the middle of being
        // resampled, are dropped rather than delivered after the stop.
        clearPendingNativeAudioFrames()
        pausedByInterruption.set(false)
        currentStatus = "stopped"
        
        // Has to come before the releases and the header update; see stopCurrentCaptureLoop.
        stopCurrentCaptureLoop()

        releaseAudioRecord()
        releaseAudioEffects()
        releaseCaptureSource()
        val context = UTSAndroid.getAppContext()
        if (context != null) {
            RecordingForegroundService.stop(context)
        }

        // 释放音频焦点和监听器
        try {
            audioFocusRequest?.let {
                audioManager?.abandonAudioFocusRequest(it)
            }
            audioFocusRequest = null
            afChangeListener = null
        } catch (e: Exception) {
            if (debugMode) {
                console.log("RecorderManager: 放弃音频焦点失败: ${e.message}")
            }
        }
        try {
            telephonyManager?.listen(phoneListener, PhoneStateListener.LISTEN_NONE)
        } catch (e: Exception) {
            if (debugMode) {
                console.log("RecorderManager: 取消电话监听失败: ${e.message}")
            }
        }
        
        // 更新 WAV 文件头
        try {
            val wavFile = outputWavFile
            if (wavFile != null && wavFile.exists()) {
                val fileSize = wavFile.length()
                // Everything after the 44-byte header is PCM data. For 10 s at 16000 Hz mono
                // 16-bit, the file is 320044 bytes and dataSize is 320000.
                val dataSize = fileSize - 44 // 减去 WAV 头大小 (44 bytes)
                
                console.log("RecorderManager: 更新 WAV 文件头，文件大小: ${fileSize} bytes，数据大小: ${dataSize} bytes")
                
                // 更新 WAV 文件头
                updateWavHeader(wavFile, dataSize, fileSampleRate, 1, 16)
                
                console.log("RecorderManager: ✅ WAV 文件头已更新: $recordingFilePath，大小: ${fileSize} bytes")
            } else {
                console.log("RecorderManager: ⚠️ WAV 文件不存在，无法更新文件头")
                recordingFilePath = ""
            }
        } catch (e: Exception) {
            console.log("RecorderManager: ❌ 更新 WAV 文件头异常: ${e.message}")
            if (debugMode) {
                console.log("RecorderManager: 更新 WAV 文件头异常详情: ${e.stackTraceToString()}")
            }
            recordingFilePath = ""
        }

        // 停止 AAC 编码器；停止失败时降级为 WAV 并清理。
        try {
            // A normal stop leaves recordingFilePath on the m4a. A failed stop switches it to the
            // WAV file.
            aacWriter?.stop()
        } catch (e: Exception) {
            disableAacWriter("aac_stop_failed", e)
        }
        aacWriter = null
        console.log("RecorderManager: ✅ AAC 编码器已停止并清理")
        
        if (debugMode) console.log("RecorderManager: 停止录音")
        // The persisted session flag is always cleared on stop. The abnormal-exit record is
        // cleared only when the caller asks.
        clearPersistedSessionActive()
        if (clearAbnormalExitFlag) {
            clearAbnormalExit()
        }

        // Callers such as stopForTaskRemoved and forceStopSession by default skip the stopped
        // state and stop event.
        if (!notifyCallbacks) {
            return
        }

        // 通知状态改变
        recordingStateCallback?.invoke("stopped")
        recordingEventCallback?.invoke("stop")
    }

    /**
     * 暂停录音
     * 暂停时：
     * 1. 立即停止文件录制和流处理（避免发送无效数据）
     * 2. 不关闭 AudioRecord（保持资源，快速恢复）
     * 3. 文件录制位置保持，恢复后继续追加
     */
    @Synchronized
    fun pauseRecording() {
        // Does nothing unless a recording is running and not already paused, so repeated calls
        // send no duplicate callbacks.
        if (!isRecording.get()) {
            return
        }
        if (isPaused.get()) {
            return
        }

        // Index 3 of the current stack is logged as the caller, to show what triggered an
        // unexpected pause.
        val stackTrace = Thread.currentThread().stackTrace
        console.log("RecorderManager: ⚠️ 录音被暂停，调用者: ${if (stackTrace.size > 3) "${stackTrace[3].className}.${stackTrace[3].methodName}(${stackTrace[3].fileName}:${stackTrace[3].lineNumber})" else "unknown"}")

        isPaused.set(true)
        isStreamProcessing.set(false)
        currentStatus = "paused"
        // The AAC writer is paused alongside the loop. While paused, writeLoop skips reading, so
        // neither file receives samples for the paused span.
        aacWriter?.pause()
        
        // AudioRecord 不关闭以保持资源（快速恢复），但文件录制和流处理已暂停
        
        if (debugMode) console.log("RecorderManager: 暂停录音（文件录制和流处理都已暂停）")

        // 通知状态改变
        recordingStateCallback?.invoke("paused")
        recordingEventCallback?.invoke("pause")
    }

    /**
     * 继续录音
     * 恢复后从暂停位置继续录制，文件将连续追加
     */
    @Synchronized
    fun resumeRecording() {
        // Does nothing unless a recording is running and paused. It clears no interruption flag,
        // so endCallInterruption can still run afterwards and find nothing to resume.
        if (!isRecording.get()) {
            return
        }
        if (!isPaused.get()) {
            return
        }

        isPaused.set(false)
        isStreamProcessing.set(true)
        currentStatus = "recording"
        aacWriter?.resume()
        
        if (debugMode) console.log("RecorderManager: 继续录音（文件录制和流处理都已恢复）")

        // 通知状态改变
        recordingStateCallback?.invoke("recording")
        recordingEventCallback?.invoke("resume")
    }

    // 实时流缓冲区（用于批量聚合，减少频繁调用）
    private val streamBuffer = ByteArray(64 * 1024)  // 64KB 缓冲区
    /**
     * Bytes currently held in streamBuffer. writeLoop appends and drains under a lock on
     * streamBuffer, and unbind and pause reset it to 0 under the same lock.
     */
    private var streamBufferLen: Int = 0
    /**
     * 3200 bytes is 1600 samples: 100 ms at 16000 Hz, or about 36 ms at 44100 Hz.
     */
    private val STREAM_BATCH_SIZE = 3200  // 3200 字节（1600 个 16 位样本）

    /**
     * requiresResample is true for raw frames from the capture loop. It is false for frames put
     * back after a failed native send, which already hold 16 kHz data.
     */
    private data class PendingAudioFrame(
        val bytes: ByteArray,
        val requiresResample: Boolean,
        val generation: Int
    )

    // 待发送音频帧队列，总字节数上限为 MAX_PENDING_NATIVE_AUDIO_BYTES
    private val pendingNativeAudioFrames = ArrayDeque<PendingAudioFrame>()
    /**
     * Running byte total of the queue, kept in step with every add and remove under
     * nativeAudioRouteLock.
     */
    private var pendingNativeAudioBytes = 0
    private const val MAX_PENDING_NATIVE_AUDIO_BYTES = 1024 * 1024

    /**
     * One thread at a time runs the worker, so frames are processed strictly in queue order.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val streamDispatcher = Dispatchers.Default.limitedParallelism(1)
    /**
     * Conflated: any number of signals sent while the worker is busy collapse into a single
     * wake-up.
     */
    private val audioStreamWorkerSignal = Channel<Unit>(Channel.CONFLATED)
    /**
     * Created lazily by the first ensureAudioStreamWorker call and never cancelled. It sleeps on
     * the signal and drains frames only while streaming is on and a destination exists; in native
     * mode it also needs a bound sender.
     */
    private val audioStreamWorkerJob: Job by lazy {
        ioScope.launch(streamDispatcher) {
            while (isActive) {
                audioStreamWorkerSignal.receive()
                // 有可发送目标时持续取帧发送；队列为空或发送未成功时等待下一次唤醒。
                while (isStreamProcessing.get() && hasAudioStreamDestination() &&
                    (!nativeSocketAudioEnabled.get() || nativeAudioSender.get() != null)
                ) {
                    val frame = synchronized(nativeAudioRouteLock) {
                        if (pendingNativeAudioFrames.isEmpty()) {
                            null
                        } else {
                            val next = pendingNativeAudioFrames.removeFirst()
                            pendingNativeAudioBytes -= next.bytes.size
                            next
                        }
                    } ?: break
                    // A false result means the frame could not be delivered and was put back at
                    // the head. The worker then waits for the next signal, such as a sender bind,
                    // instead of retrying at once.
                    if (!processAudioStream(frame)) {
                        break
                    }
                }
            }
        }
    }

    /**
     * 录音循环（在后台线程中执行）
     * 
     * 关键点：
     * 1. 文件录制和流处理可独立控制
     * 2. 暂停时停止所有数据处理，避免发送无效数据
     * 
     * @param record AudioRecord 实例
     * @param outFile 输出 WAV 文件（用于写入）
     * @param loopVersion 采集循环版本号，与当前版本不一致时退出
     */
    internal suspend fun writeLoop(record: AudioRecord, outFile: File, loopVersion: Int) {
        console.log("RecorderManager: writeLoop 开始执行")
        // Append mode, because writeWavHeader has already written the header. A loop started by a
        // source switch keeps adding to the same file.
        val out = BufferedOutputStream(FileOutputStream(outFile, true))
        val buf = ByteArray(bufferSizeInBytes)
        // Any partial batch left from a previous loop is discarded when a new loop starts.
        streamBufferLen = 0
        var readExceptionCount = 0
        var readSuccessCount = 0
        try {
            // The loop ends on stop, when isRecording goes false, or on a switch or stop, when the
            // version moves past loopVersion.
            while (isRecording.get() && loopVersion == captureLoopVersion.get()) {
                maybeHandleCallInterruption()
                if (isPaused.get()) {
                    // 暂停状态：停止读取数据，避免发送无效数据，等待恢复
                    delay(100)
                    continue
                }
                
                // read returns 0 when no data is ready and a negative code on error. Both wait 10
                // ms and retry, and only the first three errors are logged.
                val read = record.read(buf, 0, buf.size)
                if (read == 0) {
                    delay(10)
                    continue
                } else if (read < 0) {
                    readExceptionCount++
                    if (readExceptionCount <= 3) {
                        console.log("RecorderManager: ⚠️ AudioRecord.read() 返回错误: $read")
                    }
                    delay(10)
                    continue
                }

                readSuccessCount++
                if (debugMode && readSuccessCount % 100 == 0) {
                    console.log("RecorderManager: 已读取 $readSuccessCount 次音频数据，当前读取: $read bytes")
                }

                // 写入文件（文件录制始终启用，会一直录制到文件）
                out.write(buf, 0, read)
                // Flushing every 50 reads limits how much PCM is lost if the process dies. The
                // final flush happens in finally.
                if (readSuccessCount % 50 == 0) {
                    out.flush()
                }
                try {
                    // A write failure downgrades this and all later buffers to WAV only; the loop
                    // itself keeps going.
                    aacWriter?.writePcm(buf, read)
                } catch (e: Exception) {
                    disableAacWriter("aac_write_failed", e)
                }

                // 流处理：按批次发送实时音频流数据（流处理可独立控制）
                if (isStreamProcessing.get() && hasAudioStreamDestination()) {
                    // The generation is read before the batches are built. Each batch is tagged
                    // with it, so a clear that happens meanwhile makes enqueue drop them.
                    val sourceGeneration = currentAudioStreamGeneration()
                    if (sourceGeneration >= 0 && read > 0 && read <= buf.size) {
                        synchronized(streamBuffer) {
                            // 超过缓冲区大小时重置缓冲区
                            if (streamBufferLen + read > streamBuffer.size) {
                                streamBufferLen = 0
                            }
                            
                            // For example, 1000 buffered plus 8192 read gives 9192 bytes. Two
                            // 3200-byte batches leave, and 2792 bytes stay at the front for the
                            // next read.
                            System.arraycopy(buf, 0, streamBuffer, streamBufferLen, read)
                            streamBufferLen += read
                            
                            // 当缓冲区达到发送阈值时，批量发送并清空
                            while (streamBufferLen >= STREAM_BATCH_SIZE) {
                                // 提取要发送的数据
                                val sendData: ByteArray = ByteArray(STREAM_BATCH_SIZE)
                                System.arraycopy(streamBuffer, 0, sendData, 0, STREAM_BATCH_SIZE)
                                
                                // 移动剩余数据到缓冲区开头
                                val remainingLen = streamBufferLen - STREAM_BATCH_SIZE
                                if (remainingLen > 0) {
                                    System.arraycopy(streamBuffer, STREAM_BATCH_SIZE, streamBuffer, 0, remainingLen)
                                }
                                streamBufferLen = remainingLen
                                
                                // Batches are queued at the tail as raw capture-rate PCM.
                                // Resampling happens later, on the worker.
                                enqueuePendingNativeAudioFrame(sendData, true, false, sourceGeneration)
                            }
                        }
                    } else if (sourceGeneration >= 0) {
                        console.log("RecorderManager: ⚠️ 读取长度异常: $read (缓冲区大小: ${buf.size})")
                    }
                } else if (!hasWarnedNoCallback) {
                    if (!hasAudioStreamDestination()) {
                        hasWarnedNoCallback = true
                        console.log("RecorderManager: ⚠️ 警告 - 音频流回调未设置，数据无法发送")
                    }
                }
            }

            // Runs only on a normal loop exit. The leftover partial batch, under 3200 bytes, is
            // queued if streaming is still on, and otherwise just discarded.
            synchronized(streamBuffer) {
                // 发送缓冲区中剩余的数据
                if (streamBufferLen > 0 && isStreamProcessing.get() && hasAudioStreamDestination()) {
                    val sourceGeneration = currentAudioStreamGeneration()
                    val remainingLen = streamBufferLen
                    val remainingData: ByteArray = ByteArray(remainingLen)
                    System.arraycopy(streamBuffer, 0, remainingData, 0, remainingLen)
                    streamBufferLen = 0
                    if (sourceGeneration >= 0 && remainingLen > 0) {
                        enqueuePendingNativeAudioFrame(remainingData, true, false, sourceGeneration)
                        if (debugMode) {
                            console.log("RecorderManager: 发送剩余的音频流数据: ${remainingLen} bytes")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            console.log("RecorderManager: ❌ 录音循环异常: ${e.message}")
            if (debugMode) {
                console.log("RecorderManager: 录音循环异常详情: ${e.stackTraceToString()}")
            }
            // Any exception ends the loop and reports "error". It does not release the record or
            // clear isRecording, which stays for stopAll.
            currentStatus = "error"
            recordingStateCallback?.invoke("error")
            recordingEventCallback?.invoke("error")
        } finally {
            console.log("RecorderManager: writeLoop 结束，总共读取 $readSuccessCount 次，错误 $readExceptionCount 次")
            
            try {
                out.flush()
                out.close()
            } catch (e: Exception) {
                if (debugMode) {
                    console.log("RecorderManager: 关闭文件流失败: ${e.message}")
                }
            }
        }
    }

    /**
     * 处理音频流数据（在发送协程中调用）
     * 重采样在发送协程中执行，回调切到主线程调用
     */
    private suspend fun processAudioStream(frame: PendingAudioFrame): Boolean {
        // Returns false only when the frame could not be delivered: no callback in callback mode,
        // or a failed native send that requeued it. Stale frames, empty frames and exceptions
        // return true, so the worker moves on.
        return try {
            if (!isStreamProcessing.get()) {
                return true
            }
            if (frame.bytes.isEmpty()) {
                return true
            }
            // Resampling happens before the generation check and outside any lock. A clear during
            // it is caught by the check that follows.
            val outForStream: ByteArray = if (frame.requiresResample) {
                val inputShorts: ShortArray = bytesToShorts(frame.bytes)
                // Resampling uses the rate the recording's files are written at, which is the rate
                // the AudioRecord reports, not a quality chosen later.
                val shortsOut: ShortArray = if (fileSampleRate != 16000) {
                    resampleTo16kHz(inputShorts, fileSampleRate)
                } else {
                    resamplerLastSample = null
                    inputShorts
                }
                shortsToBytes(shortsOut)
            } else {
                frame.bytes
            }
            // A frame made before the last queue clear is dropped here, even though it was already
            // removed from the queue.
            if (frame.generation != nativeAudioGeneration.get()) {
                return true
            }

            if (nativeSocketAudioEnabled.get()) {
                // The generation and enabled flag are checked again inside the send lock. A pause
                // that took the lock after the first check then cannot be followed by a send.
                val deliveredByNative = synchronized(nativeAudioSendLock) {
                    if (frame.generation != nativeAudioGeneration.get() || !nativeSocketAudioEnabled.get()) {
                        return@synchronized true
                    }
                    var sent = false
                    try {
                        val sender = nativeAudioSender.get()
                        if (sender != null) {
                            // The sender's 0 return means success. Any other value, or an
                            // exception, puts the already-resampled frame back at the head, so
                            // order is kept for the retry.
                            sent = sender(ByteBuffer.wrap(outForStream)) == 0
                        }
                        if (!sent) {
                            enqueuePendingNativeAudioFrame(outForStream, false, true, frame.generation)
                        }
                    } catch (e: Exception) {
                        console.log("RecorderManager: ❌ 原生 Socket 音频发送错误: ${e.message}")
                        if (debugMode) {
                            console.log(e.stackTraceToString())
                        }
                        enqueuePendingNativeAudioFrame(outForStream, false, true, frame.generation)
                    }
                    sent
                }
                if (!deliveredByNative) {
                    return false
                }
            } else {
                if (frame.generation != nativeAudioGeneration.get()) {
                    return true
                }
                val callback = audioStreamCallback ?: return false
                // 回调切到主线程调用。
                val byteBuffer = ByteBuffer.wrap(outForStream)
                // The worker suspends until the callback returns on Main. Frames therefore reach
                // the callback one at a time and in order.
                withContext(Dispatchers.Main) {
                    runAudioCallback(callback, byteBuffer)
                }
            }
            
            // 第一次成功发送数据时输出日志
            if (!hasSentFirstAudioData) {
                hasSentFirstAudioData = true
                if (debugMode) {
                    console.log("RecorderManager: ✅ 首次发送音频数据（已重采样到 16kHz）")
                    console.log("  - 输入字节数: ${frame.bytes.size} (录制采样率: ${sampleRate}Hz)")
                    console.log("  - 输出字节数: ${outForStream.size} (ASR 采样率: 16000Hz)")
                    console.log("  - 数据格式: PCM16LE bytes (每个字节范围: 0-255)")
                }
            }
            true
        } catch (e: Exception) {
            console.log("RecorderManager: ❌ 音频流处理错误: ${e.message}")
            if (debugMode) {
                console.log(e.stackTraceToString())
            }
            true
        }
    }

    /**
     * 检查录音是否正在进行
     * @return 是否正在录音
     */
    fun isRecording(): Boolean {
        return isRecording.get()
    }

    /**
     * 检查流处理是否开启
     * @return 是否正在处理音频流
     */
    fun isStreaming(): Boolean {
        // Reports true only when streaming is on and a destination exists, either the native route
        // or a callback.
        return isStreamProcessing.get() && hasAudioStreamDestination()
    }

    /**
     * 检查流回调是否已设置
     * @return 流回调是否已设置
     */
    fun hasValidStreamCallback(): Boolean {
        return hasAudioStreamDestination()
    }

    /**
     * 获取当前录音状态
     * @return 录音状态
     */
    fun getStatus(): String {
        return currentStatus
    }

    /**
     * 设置录音事件回调
     * 
     * 可接收的事件类型:
     * - "start" / "stop" / "pause" / "resume": 录音控制
     * - "interruption_began": 电话中断开始
     * - "interruption_resume": 电话中断结束
     * - "source_changed": 录音源切换成功
     * - "device_unavailable": 录音源不可用
     * - "call_in_progress": 通话中无法开始录音
     * - "error": 错误发生
     * 
     * @param callback 事件回调函数
     */
    fun onRecordingEvent(callback: (String) -> Unit) {
        recordingEventCallback = callback
        if (debugMode) {
            console.log("RecorderManager: 录音事件回调已设置")
        }
    }

    /**
     * 设置录音状态变化回调
     * 
     * 可接收的状态类型:
     * - "recording": 录音中
     * - "paused": 暂停中
     * - "stopped": 已停止
     * - "error": 错误状态
     * 
     * @param callback 状态变化回调函数
     */
    fun onRecordingStateChange(callback: (String) -> Unit) {
        recordingStateCallback = callback
        if (debugMode) {
            console.log("RecorderManager: 录音状态回调已设置")
        }
    }

    /**
     * 清理所有录音回调
     */
    @Synchronized
    fun clearRecordingCallbacks() {
        // Dropping the audio callback and the native route and bumping the generation makes the
        // worker discard anything still queued or in flight.
        recordingStateCallback = null
        recordingEventCallback = null
        audioStreamCallback = null
        nativeSocketAudioEnabled.set(false)
        clearPendingNativeAudioFrames()
    }

    /**
     * 设置音频流回调
     * 
     * 关键点：
     * 1. 回调在主线程中调用
     * 2. 使用 ByteBuffer 而不是 byte[] 数组
     * 
     * @param callback 音频流回调，接收 16kHz/16bit/单声道 PCM 数据
     */
    fun onAudioStream(callback: (ByteBuffer) -> Unit) {
        // Switches to callback delivery. Clearing the queue drops frames meant for the native
        // route, and the signal wakes the worker for new frames.
        nativeSocketAudioEnabled.set(false)
        clearPendingNativeAudioFrames()
        audioStreamCallback = callback
        ensureAudioStreamWorker()
        audioStreamWorkerSignal.trySend(Unit)
        if (debugMode) {
            console.log("RecorderManager: 音频流回调已设置 (debug mode)")
        }
    }

    /**
     * Switches to native delivery. Frames will queue, even with no sender bound yet, until
     * bindNativeAudioSender supplies one.
     */
    fun useNativeSocketAudioStream() {
        audioStreamCallback = null
        nativeSocketAudioEnabled.set(true)
        clearPendingNativeAudioFrames()
        ensureAudioStreamWorker()
        audioStreamWorkerSignal.trySend(Unit)
        if (debugMode) {
            console.log("RecorderManager: 已启用原生 Socket 音频直发")
        }
    }

    /**
     * Binding under the route lock keeps it consistent with queue access. The signal lets frames
     * that built up with no sender start sending. It always returns true.
     */
    fun bindNativeAudioSender(sender: (ByteBuffer) -> Int): Boolean {
        synchronized(nativeAudioRouteLock) {
            nativeAudioSender.set(sender)
        }
        ensureAudioStreamWorker()
        audioStreamWorkerSignal.trySend(Unit)
        return true
    }

    /**
     * compareAndSet clears only the same sender instance. A late unbind of an old sender after a
     * new one was bound does nothing, and only a real unbind resets the partial batch.
     */
    fun unbindNativeAudioSender(sender: (ByteBuffer) -> Int) {
        val cleared = synchronized(nativeAudioRouteLock) {
            nativeAudioSender.compareAndSet(sender, null)
        }
        if (cleared) {
            synchronized(streamBuffer) {
                streamBufferLen = 0
            }
        }
    }

    /**
     * With clearPending false, the queue is kept and the route simply stops accepting new batches.
     * resumeNativeSocketAudioStream then continues with those frames.
     */
    fun pauseNativeSocketAudioStream(clearPending: Boolean) {
        nativeSocketAudioEnabled.set(false)
        if (clearPending) {
            synchronized(nativeAudioSendLock) {
                // 进入同一把发送锁，等待正在执行的 native 发送帧完成后再 invalidate。
            }
            clearPendingNativeAudioFrames()
            synchronized(streamBuffer) {
                streamBufferLen = 0
            }
        }
    }

    /**
     * Does not clear the queue. Frames kept by a pause without clearPending keep their generation
     * and are still delivered.
     */
    fun resumeNativeSocketAudioStream() {
        audioStreamCallback = null
        nativeSocketAudioEnabled.set(true)
        ensureAudioStreamWorker()
        audioStreamWorkerSignal.trySend(Unit)
    }

    private fun hasAudioStreamDestination(): Boolean {
        return nativeSocketAudioEnabled.get() || audioStreamCallback != null
    }

    /**
     * Returns -1 when there is no destination. writeLoop uses that to skip building batches
     * entirely.
     */
    private fun currentAudioStreamGeneration(): Int {
        return synchronized(nativeAudioRouteLock) {
            if (hasAudioStreamDestination()) nativeAudioGeneration.get() else -1
        }
    }

    /**
     * addFirst is used only by the worker to put back a failed frame. It sends no wake signal,
     * since the worker waits for an outside event such as a sender bind.
     */
    private fun enqueuePendingNativeAudioFrame(
        bytes: ByteArray,
        requiresResample: Boolean,
        addFirst: Boolean = false,
        generation: Int = nativeAudioGeneration.get()
    ) {
        // Empty frames and frames larger than the whole 1 MiB cap are never queued.
        if (bytes.isEmpty() || bytes.size > MAX_PENDING_NATIVE_AUDIO_BYTES) {
            return
        }
        synchronized(nativeAudioRouteLock) {
            if (generation != nativeAudioGeneration.get()) {
                return
            }
            val frame = PendingAudioFrame(bytes, requiresResample, generation)
            if (addFirst) {
                pendingNativeAudioFrames.addFirst(frame)
            } else {
                pendingNativeAudioFrames.addLast(frame)
            }
            pendingNativeAudioBytes += bytes.size
            // When over 1 MiB, trimming removes from the end opposite the insertion. A normal add
            // drops the oldest frames; a put-back drops the newest, keeping the frame that failed.
            while (pendingNativeAudioBytes > MAX_PENDING_NATIVE_AUDIO_BYTES && pendingNativeAudioFrames.isNotEmpty()) {
                val removed = if (addFirst) pendingNativeAudioFrames.removeLast() else pendingNativeAudioFrames.removeFirst()
                pendingNativeAudioBytes -= removed.bytes.size
            }
        }
        if (!addFirst) {
            ensureAudioStreamWorker()
            audioStreamWorkerSignal.trySend(Unit)
        }
    }

    /**
     * Incrementing the generation inside the same lock ensures no frame of the old generation can
     * be queued after the clear.
     */
    private fun clearPendingNativeAudioFrames() {
        synchronized(nativeAudioRouteLock) {
            nativeAudioGeneration.incrementAndGet()
            pendingNativeAudioFrames.clear()
            pendingNativeAudioBytes = 0
        }
    }

    /**
     * Reading the lazy property is what starts the worker coroutine the first time.
     */
    private fun ensureAudioStreamWorker() {
        audioStreamWorkerJob
    }

    /**
     * 检查音频流回调是否已设置
     * @return 音频流回调是否已设置
     */
    fun hasAudioStreamCallback(): Boolean {
        return audioStreamCallback != null
    }

    /**
     * 获取最终输出文件路径。
     * 当前默认输出为 M4A，只有 AAC 文件尚未产出时才回退到 WAV。
     *
     * @return 录音文件路径
     */
    fun getCurrentRecordPath(): String {
        return recordingFilePath
    }

    /**
     * 获取 WAV 备份文件路径。
     *
     * @return WAV 备份文件路径
     */
    fun getCurrentWavPath(): String {
        return outputWavFile?.absolutePath ?: ""
    }

    /**
     * 清理录音文件（录音停止后调用）
     */
    fun cleanupRecordingFile() {
        // Stops a running recording first, so the WAV file is complete and closed. Only the WAV
        // file is deleted; the file recordingFilePath named stays on disk, and the path is
        // forgotten.
        if (isRecording.get()) {
            stopAll()
        }

        try {
            outputWavFile?.let { wavFile ->
                if (wavFile.exists()) {
                    wavFile.delete()
                }
            }
        } catch (e: Exception) {
            if (debugMode) {
                console.log("RecorderManager: 清理文件失败: ${e.message}")
            }
        }

        outputWavFile = null
        recordingFilePath = ""
        currentStatus = "idle"
        
        if (debugMode) console.log("RecorderManager: 清理录音文件")
    }

    /**
     * Writes the low byte first. 32036 (0x7D24) becomes 24 7D 00 00.
     */
    private fun writeLEInt(raf: RandomAccessFile, value: Int) {
        raf.writeByte(value and 0xff)
        raf.writeByte((value shr 8) and 0xff)
        raf.writeByte((value shr 16) and 0xff)
        raf.writeByte((value shr 24) and 0xff)
    }

    /**
     * 更新 WAV 文件头，写入数据大小和文件大小
     * WAV 文件头是 44 字节，包含：
     * - RIFF: 4 bytes (0-3)
     * - file size: 4 bytes (4-7) - 文件总大小 - 8
     * - WAVE: 4 bytes (8-11)
     * - fmt : 4 bytes (12-15)
     * - chunk size: 4 bytes (16-19) - 16
     * - audio format: 2 bytes (20-21) - 1 (PCM)
     * - num channels: 2 bytes (22-23) - 1 (Mono)
     * - sample rate: 4 bytes (24-27)
     * - byte rate: 4 bytes (28-31)
     * - block align: 2 bytes (32-33)
     * - bits per sample: 2 bytes (34-35) - 16
     * - data: 4 bytes (36-39) - "data"
     * - data size: 4 bytes (40-43) - 数据大小
     * @param wavFile WAV 文件
     * @param dataSize 数据大小（字节）
     * @param sampleRate 采样率
     * @param channels 声道数
     * @param bitsPerSample 每个样本的位数
     */
    private fun updateWavHeader(wavFile: File, dataSize: Long, sampleRate: Int, channels: Int, bitsPerSample: Int) {
        try {
            val raf = RandomAccessFile(wavFile, "rw")
            
            // 更新文件大小（位置 4-7）
            raf.seek(4)
            // RIFF chunk size is the file length minus 8. For 32000 data bytes, the file is 32044
            // bytes and this field is 32036.
            val fileSize = 36 + dataSize // 文件总大小 - 8 = chunk size
            writeLEInt(raf, fileSize.toInt())
            
            // 更新数据大小（位置 40-43）
            raf.seek(40)
            writeLEInt(raf, dataSize.toInt())
            
            raf.close()
        } catch (e: Exception) {
            throw IOException("更新 WAV 文件头失败: ${e.message}", e)
        }
    }
}
