/*
 * Forwards recording control, quality and source settings, listener registration, file-path lookup
 * and session bookkeeping to the native RecorderManager. RecorderManager is called through its
 * type name, so every RecordManager instance drives the same native state. Nearly every call is
 * wrapped in a try/catch that logs through console and returns a fallback instead of throwing:
 * false, "", "mic", "[]", an empty array or a locally cached value. Local state is only quality,
 * cached from the last set or non-empty native read, and isActive, which startRecording and
 * stopRecording update and status queries fall back to when native calls fail. The companion
 * object exposes session, abnormal-exit, foreground and debug-file helpers that need no instance.
 */
package uts.sdk.modules.tsRecord

import com.dordevex.tinrec.RecorderManager

import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSArray
import io.dcloud.uts.console

import kotlin.properties.Delegates

/**
 * 录音管理器 - 封装原生 RecorderManager
 */
open class RecordManager(quality: String = "standard") {
    
    /**
     * Assigned in init before any read, so lateinit never throws here; returned by
     * getRecordingQuality whenever the native query throws or gives an empty string.
     */
    open lateinit var quality: String
    /**
     * Delegates.notNull makes a read before the first assignment throw, so init sets it first;
     * only startRecording and stopRecording change it, and pause or resume leave it as it was.
     */
    open var isActive: Boolean by Delegates.notNull()
    /**
     * Read only once, by the native initialization in init, where it is always false because it is
     * assigned just above; later changes are not passed on by this class.
     */
    open var debug: Boolean by Delegates.notNull()
    
    init {
        this.quality = quality
        this.isActive = false
        this.debug = false
        
        // 初始化原生录音器
        try {
            // Must follow the assignments above, since reading debug before it is set would throw;
            // a failure here is only logged, so construction does not fail because of it.
            RecorderManager.initializeRecorder(this.debug)
            RecorderManager.setRecordingQuality(quality)
        } catch (e: Throwable) {
            console.log("⚠️ Native RecorderManager initialization failed:", e)
        }
    }
    
    /**
     * 设置录音质量
     */
    open fun setRecordingQuality(quality: String): Unit {
        // The local copy is updated before the native call, so it keeps the new value even when
        // the native update throws.
        this.quality = quality
        
        try {
            RecorderManager.setRecordingQuality(quality)
        } catch (e: Throwable) {
            console.log("⚠️ Failed to update native quality:", e)
        }
    }
    
    /**
     * 获取录音质量
     */
    open fun getRecordingQuality(): String {
        try {
            val nativeQuality = RecorderManager.getCurrentQuality()
            // An empty native value counts as unknown: with the default, a native "" returns the
            // cached "standard", while any non-empty value replaces the cache and is returned.
            if (nativeQuality != "") {
                this.quality = nativeQuality
                return nativeQuality
            }
        } catch (e: Throwable) {
            console.log("⚠️ Failed to get native quality, using local value:", e)
        }
        
        return this.quality
    }
    
    /**
     * 设置录音源
     */
    open fun setRecordingSource(source: String): Unit {
        try {
            RecorderManager.setRecordingSource(source)
        } catch (e: Throwable) {
            console.log("⚠️ Failed to update recording source:", e)
        }
    }

    /**
     * 获取当前录音源
     */
    open fun getRecordingSource(): String {
        try {
            return RecorderManager.getRecordingSource()
        } catch (e: Throwable) {
            console.log("⚠️ Failed to get recording source, fallback to mic:", e)
        }
        // The fallback "mic" is used only when the native call throws; any native result, even an
        // empty one, is passed through unchanged.
        return "mic"
    }

    /**
     * 当前宿主形态是否支持内录
     */
    open fun isInternalRecordingAvailable(): Boolean {
        try {
            return RecorderManager.isInternalRecordingAvailable()
        } catch (e: Throwable) {
            console.log("⚠️ Failed to check internal recording availability:", e)
        }
        return false
    }

    /**
     * 切换录音源
     */
    open fun switchRecordingSource(source: String): Boolean {
        try {
            return RecorderManager.switchRecordingSource(source)
        } catch (e: Throwable) {
            console.log("❌ Failed to switch recording source:", e)
        }
        // false covers both a native refusal and a thrown exception, so callers cannot tell the
        // two apart.
        return false
    }
    
    /**
     * 开始录音
     */
    open fun startRecording(): Boolean {
        try {
            // The flag takes the native result directly, so a start that reports false also leaves
            // isActive false.
            this.isActive = RecorderManager.startRecordingWithStreaming()
            return this.isActive
        } catch (e: Throwable) {
            console.log("❌ Failed to start recording:", e)
            this.isActive = false
            return false
        }
    }
    
    /**
     * 停止录音
     */
    open fun stopRecording(): Unit {
        try {
            RecorderManager.stopAll()
            // isActive is cleared on both paths, so the local flag reports stopped even when the
            // native stop threw.
            this.isActive = false
        } catch (e: Throwable) {
            console.log("❌ Failed to stop native recording:", e)
            this.isActive = false
        }
    }
    
    /**
     * 暂停录音
     */
    open fun pauseRecording(): Unit {
        try {
            RecorderManager.pauseRecording()
        } catch (e: Throwable) {
            console.log("❌ Failed to pause native recording:", e)
        }
    }
    
    /**
     * 恢复录音
     */
    open fun resumeRecording(): Unit {
        try {
            RecorderManager.resumeRecording()
        } catch (e: Throwable) {
            console.log("❌ Failed to resume native recording:", e)
        }
    }
    
    /**
     * 检查是否在录音
     */
    open fun isRecording(): Boolean {
        try {
            // Native state is preferred; the local flag is used only when the query throws.
            return RecorderManager.isRecording()
        } catch (e: Throwable) {
            console.log("⚠️ Failed to check native recording status, using local value:", e)
            return this.isActive
        }
    }
    
    /**
     * 检查是否在流式传输
     */
    open fun isStreaming(): Boolean {
        try {
            return RecorderManager.isStreaming()
        } catch (e: Throwable) {
            console.log("⚠️ Failed to check native streaming status, using local value:", e)
            // Falls back to the same isActive flag as isRecording, so on failure streaming and
            // recording report the same value.
            return this.isActive
        }
    }
    
    /**
     * 获取录音状态
     */
    open fun getStatus(): Boolean {
        // Makes no native call; it returns only what startRecording and stopRecording last set, so
        // it can differ from isRecording.
        return this.isActive
    }
    
    /**
     * 注册事件监听器
     */
    open fun onRecordingEvent(callback: (event: String) -> Unit): Unit {
        try {
            // The try covers registration only. An exception while an event is delivered later is
            // not caught here.
            RecorderManager.onRecordingEvent { event -> callback(event) }
        } catch (e: Throwable) {
            console.log("⚠️ Failed to register native event listener:", e)
        }
    }
    
    /**
     * 注册状态变化监听器
     */
    open fun onRecordingStateChange(callback: (state: String) -> Unit): Unit {
        try {
            RecorderManager.onRecordingStateChange { state -> callback(state) }
        } catch (e: Throwable) {
            console.log("⚠️ Failed to register native state listener:", e)
        }
    }

    /**
     * 注册音频流出
     */
    open fun onAudioStream(callback: (audioData: ArrayBuffer) -> Unit): Unit {
        try {

            // 使用lambda表达式
            // Each delivered ByteBuffer is wrapped in a new ArrayBuffer before the callback runs.
            RecorderManager.onAudioStream { byteBuffer ->
                callback.invoke(ArrayBuffer.fromByteBuffer(byteBuffer))
            }
        } catch (e: Throwable) {
            console.log("⚠️ Failed to register native audio stream listener:", e)
        }
    }
    
    // ===== Native原生socket音频流管理 =====

    
    /**
     * 使用Native原生socket传输音频流
     */
    open fun useNativeSocketAudioStream(): Unit {
        // Unlike the wrappers above, the three socket stream calls have no try, so native
        // exceptions reach the caller.
        RecorderManager.useNativeSocketAudioStream();
    }
    
    /**
     * 暂停Native原生socket音频流
     * @param clearPending 是否清空缓冲区
     */
    open fun pauseNativeSocketAudioStream(clearPending: Boolean): Unit {
        RecorderManager.pauseNativeSocketAudioStream(clearPending);
    }
    
    /**
     * 恢复Native原生socket音频流
     */
    open fun resumeNativeSocketAudioStream(): Unit {
        RecorderManager.resumeNativeSocketAudioStream();
    }
    
    /**
     * 获取实时生成的WAV文件路径
     */
    open fun getRecordingFilePath(): String {
        try {
            val nativePath = RecorderManager.getCurrentWavPath()
            // A non-empty path is returned as is; an empty one only adds a log line while
            // recording, then falls through to "".
            if (nativePath != "") {
                return nativePath
            } else {
                if (RecorderManager.isRecording()) {
                    console.log("⚠️ 正在录音中，WAV 文件路径可能尚未生成")
                }
            }
        } catch (e: Throwable) {
            console.log("❌ Failed to get native WAV file path:", e)
        }
        
        // 未找到WAV文件路径
        console.log("🔄 WAV 文件路径未找到")
        return ""
    }
    
    /**
     * 获取实时生成的M4A文件路径
     * 优先返回从Native录音器获取的真实路径
     */
    open fun getRecordingM4aFilePath(): String {
        try {
            val nativePath = RecorderManager.getCurrentRecordPath()
            if (nativePath != "") {
                // 确保返回的是m4a文件路径
                if (nativePath.endsWith(".m4a") || nativePath.endsWith(".M4A")) {
                    return nativePath
                } else {
                    console.log("⚠️ 当前路径不是 m4a 格式，尝试转换:", nativePath)
                    // 如果当前路径是wav，尝试生成对应的m4a路径
                    if (nativePath.endsWith(".wav") || nativePath.endsWith(".WAV")) {
                        // Drops the four-character extension, so "/x/rec.wav" becomes "/x/rec" and
                        // then "/x/rec.m4a"; only the string changes and no file is checked. A
                        // non-empty path with any other extension falls through to "".
                        val basePath = nativePath.substring(0, nativePath.length - 4)
                        return "${basePath}.m4a"
                    }
                }
            } else {
                if (RecorderManager.isRecording()) {
                    console.log("⚠️ 正在录音中，M4A 文件路径可能尚未生成")
                }
            }
        } catch (e: Throwable) {
            console.log("❌ Failed to get native M4A file path:", e)
        }
        
        // 未找到M4A文件路径
        console.log("🔄 M4A 文件路径未找到")
        return ""
    }

    /**
     * 清理资源
     */
    open fun cleanup(): Unit {
        // stopRecording swallows its own failures, but clearRecordingCallbacks has no try, so an
        // exception there propagates.
        this.stopRecording()
        
        // 移除原生监听器
        RecorderManager.clearRecordingCallbacks()
    }

    /**
     * These helpers act on the shared native recorder without an instance, each with its own
     * logged fallback.
     */
    companion object {

        /**
         * 当前持久化录音 session 是否仍然有效
         */
        fun isPersistedRecordingSessionActive(): Boolean {
            try {
                return RecorderManager.isPersistedSessionActive()
            } catch (e: Throwable) {
                console.log("⚠️ isPersistedRecordingSessionActive failed:", e)
            }
            return false
        }

        /**
         * 强制停止并清理原生录音会话
         */
        fun forceStopNativeRecordingSession(): Unit {
            try {
                RecorderManager.forceStopSession()
            } catch (e: Throwable) {
                console.log("⚠️ forceStopNativeRecordingSession failed:", e)
            }
        }

        /**
         * 获取上一次被判定的录音异常退出原因
         */
        fun getRecordingAbnormalExitReason(): String {
            try {
                return RecorderManager.getAbnormalExitReason()
            } catch (e: Throwable) {
                console.log("⚠️ getRecordingAbnormalExitReason failed:", e)
            }
            return ""
        }

        /**
         * 标记最近一次录音异常退出
         */
        fun markRecordingAbnormalExit(reason: String): Unit {
            try {
                RecorderManager.markAbnormalExit(reason)
            } catch (e: Throwable) {
                console.log("⚠️ markRecordingAbnormalExit failed:", e)
            }
        }

        /**
         * 清除异常退出标记
         */
        fun clearRecordingAbnormalExit(): Unit {
            try {
                RecorderManager.clearAbnormalExit()
            } catch (e: Throwable) {
                console.log("⚠️ clearRecordingAbnormalExit failed:", e)
            }
        }

        /**
         * Passes the foreground flag straight to the native side; a failure is only logged.
         */
        fun markAppForegroundState(foreground: Boolean): Unit {
            try {
                RecorderManager.markAppForegroundState(foreground)
            } catch (e: Throwable) {
                console.log("⚠️ markAppForegroundState failed:", e)
            }
        }

        fun getRecordingDebugDirectoryPath(): String {
            try {
                return RecorderManager.getRecordingDebugDirectoryPath()
            } catch (e: Throwable) {
                console.log("⚠️ getRecordingDebugDirectoryPath failed:", e)
            }
            // "" is returned only when the native call throws.
            return ""
        }

        fun listRecordingDebugFiles(): UTSArray<RecordingDebugFile> {
            try {
                // The listing and normalization run inside the try, so any failure yields an empty
                // array.
                return normalizeRecordingDebugFiles(RecorderManager.listRecordingDebugFiles())
            } catch (e: Throwable) {
                console.log("⚠️ listRecordingDebugFiles failed:", e)
            }
            return UTSArray()
        }

        fun listRecordingDebugFilesJson(): String {
            try {
                // Stringifies the raw native list, not the normalized objects from
                // listRecordingDebugFiles; the failure fallback "[]" matches an empty list.
                return JSON.stringify(RecorderManager.listRecordingDebugFiles())
            } catch (e: Throwable) {
                console.log("⚠️ listRecordingDebugFilesJson failed:", e)
            }
            return "[]"
        }

        fun deleteRecordingDebugFile(filePath: String): Boolean {
            try {
                return RecorderManager.deleteRecordingDebugFile(filePath)
            } catch (e: Throwable) {
                console.log("⚠️ deleteRecordingDebugFile failed:", e)
            }
            // false means either the native delete reported false or it threw.
            return false
        }

        /**
         * 是否存在一次正在进行的原生录音
         */
        fun isNativeRecordingActive(): Boolean {
            try {
                return RecorderManager.isRecording()
            } catch (e: Throwable) {
                console.log("⚠️ isNativeRecordingActive failed:", e)
                // Unlike the instance method isRecording, a failed query yields false rather than
                // a cached flag.
                return false
            }
        }

        /**
         * 检查并恢复录音状态：被来电自动暂停的录音恢复录制
         */
        fun checkAndResumeAfterInterruption(): Unit {
            // No try here, so a native exception propagates to the caller.
            RecorderManager.endCallInterruption()
        }
    }
}
