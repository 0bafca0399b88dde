/*
 * Failure result for a socket connection: errCode, errSubject and errMsg are required, data and
 * cause optional.
 */
package uts.sdk.modules.tsSocket

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSObject

open class ConnectSocketFail(
    @JsonNotNull
    var errCode: Number,
    @JsonNotNull
    var errSubject: String,
    @JsonNotNull
    var errMsg: String,
    var data: Any? = null,
    var cause: UTSError? = null
    ) : UTSObject()
