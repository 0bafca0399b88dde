/*
 * Payload for the onStop callback: file path, recording duration in milliseconds and size.
 */
package uts.sdk.modules.tsRecorder

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class RecorderStopResult (
    @JsonNotNull
    open var filePath: String,
    @JsonNotNull
    open var durationMs: Number,
    @JsonNotNull
    open var size: Number
) : UTSObject()
