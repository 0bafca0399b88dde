/*
 * Success result of a socket connection, carrying only errMsg.
 */
package uts.sdk.modules.tsSocket

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ConnectSocketSuccess(
    @JsonNotNull
    var errMsg: String
    ) : UTSObject()
