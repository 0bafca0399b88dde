/*
 * Describes a failed socket send; errCode, errSubject and errMsg are marked JsonNotNull, while
 * data and cause default to null.
 */
package uts.sdk.modules.tsSocket

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSObject

open class SendSocketMessageFail(
    @field:JsonNotNull
    var errCode: Number,
    @field:JsonNotNull
    var errSubject: String,
    @field:JsonNotNull
    var errMsg: String,
    var data: Any? = null,
    var cause: UTSError? = null
) : UTSObject() {
}
