/*
 * Exposes the recorder operations as function values that forward to TsRecorder, each wrapped in a
 * try/catch over Throwable. startRecording fills in defaults, resolves the file path and adapts
 * the recorder's callbacks into the caller's success, onStop and fail handlers. The other
 * functions log a warning or return a fallback value on failure.
 */
package uts.sdk.modules.tsRecorder

import com.dordevex.tinrec.TsRecorder
import io.dcloud.uts.Date
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.console

// 预热录音器
@Suppress("UNCHECKED_CAST")
val prepare: () -> Unit = {
    try {
        TsRecorder.prepare()
    } catch (err: Throwable) {
        console.warn("[ts-recorder] prepare failed", err)
    }
}

// 开始录音，未传入的参数使用默认值
@Suppress("UNCHECKED_CAST")
val startRecording: (RecorderOptions) -> Unit = fun(options: RecorderOptions){
    try {
        // If the conversion returns an empty string, the path is passed on exactly as given.
        val absPath = UTSAndroid.convert2AbsFullPath(options.filePath)
        // Missing options default to sampleRate 16000, channelCount 1, bitRate 24000 and
        // maxDurationMs 180000 (three minutes), all converted to Double.
        TsRecorder.start(
            if (absPath.length > 0) {
                absPath
            } else {
                options.filePath
            },
            (options.sampleRate ?: 16000).toDouble(),
            (options.channelCount ?: 1).toDouble(),
            (options.bitRate ?: 24000).toDouble(),
            (options.maxDurationMs ?: 180000).toDouble(),
            {
                options.success?.invoke(
                    RecorderStartResult(
                        filePath = options.filePath,
                        startedAt = Date.now()
                    )
                )
            },
            fun(filePath: String, durationMs: Number, size: Number){
                // Both results report options.filePath as the caller passed it, not the resolved
                // path; the stop result takes only duration and size from the recorder.
                options.onStop?.invoke(
                    RecorderStopResult(
                        filePath = options.filePath,
                        durationMs = durationMs,
                        size = size
                    )
                )
            },
            { errCode: Number, errMsg: String -> options.fail?.invoke(RecorderFail(errCode = errCode, errMsg = errMsg)) }
      )
    } catch (err: Throwable) {
        // Only exceptions thrown synchronously by start reach here; errors the recorder reports
        // later go through its error callback instead.
        options.fail?.invoke(RecorderFail(
            errCode = RECORDER_ERR_START,
            errMsg = "start recorder failed"
        ))
        console.warn("[ts-recorder] start failed", err)
    }
}

// 停止录音
@Suppress("UNCHECKED_CAST")
val stopRecording: () -> Unit = {
    try {
        TsRecorder.stop()
    } catch (err: Throwable) {
        console.warn("[ts-recorder] stop failed", err)
    }
}

// 取消录音
@Suppress("UNCHECKED_CAST")
val cancelRecording: () -> Unit = {
    try {
        TsRecorder.cancel()
    } catch (err: Throwable) {
        console.warn("[ts-recorder] cancel failed", err)
    }
}

// 查询当前录音状态
@Suppress("UNCHECKED_CAST")
val isRecording: () -> Boolean = fun(): Boolean {
    try {
        return TsRecorder.isRecording
    }
    catch (err: Throwable) {
        return false
    }
}

// 返回当前音量
@Suppress("UNCHECKED_CAST")
val getAmplitude: () -> Number = fun(): Number {
    try {
        return TsRecorder.amplitude
    } catch (err: Throwable) {
        return 0
    }
}

val RECORDER_ERR_START: Number = 9011002;
