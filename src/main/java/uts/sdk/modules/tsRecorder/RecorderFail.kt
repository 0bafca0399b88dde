/*
 * Error payload passed to fail callbacks: a numeric code and a message.
 */
package uts.sdk.modules.tsRecorder

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class RecorderFail (
    @JsonNotNull
    open var errCode: Number,
    @JsonNotNull
    open var errMsg: String,
) : UTSObject()
