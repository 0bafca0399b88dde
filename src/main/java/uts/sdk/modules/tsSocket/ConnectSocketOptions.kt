/*
 * Connection options for a socket: url is the only required field; header, protocols, timeout and
 * the success, fail and complete callbacks may be null.
 */
package uts.sdk.modules.tsSocket

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class ConnectSocketOptions(
    @JsonNotNull
    var url: String,
    var header: UTSJSONObject? = null,
    var protocols: UTSArray<String>? = null,
    var timeout: Number? = null,
    var success: ((ConnectSocketSuccess) -> Unit)? = null,
    var fail: ((ConnectSocketFail) -> Unit)? = null,
    var complete: ((Any) -> Unit)? = null
    ) : UTSObject()
