/*
 * Holds one debug recording file's name, path, extension, size and two timestamps as a UTSObject,
 * with every field marked @JsonNotNull.
 */
package uts.sdk.modules.tsRecord

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class RecordingDebugFile(
    @JsonNotNull
    open var name: String,
    @JsonNotNull
    open var path: String,
    @JsonNotNull
    open var ext: String,
    @JsonNotNull
    open var size: Number,
    @JsonNotNull
    open var createdAt: Number,
    @JsonNotNull
    open var recordedAt: Number,
) : UTSObject()
