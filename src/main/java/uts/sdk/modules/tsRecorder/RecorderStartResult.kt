/*
 * Payload for the success callback: the file path and a start timestamp.
 */
package uts.sdk.modules.tsRecorder

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class RecorderStartResult (
    @JsonNotNull
    open var filePath: String,
    @JsonNotNull
    open var startedAt: Number
) : UTSObject()
