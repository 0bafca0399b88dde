package uts.sdk.modules.tsRecorder

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 录音参数
 */
open class RecorderOptions (
    @JsonNotNull
    open var filePath: String,
    open var sampleRate: Number? = null,
    open var channelCount: Number? = null,
    open var bitRate: Number? = null,
    open var maxDurationMs: Number? = null,
    open var success: ((result: RecorderStartResult) -> Unit)? = null,
    open var fail: ((result: RecorderFail) -> Unit)? = null,
    open var onStop: ((result: RecorderStopResult) -> Unit)? = null
) : UTSObject()
