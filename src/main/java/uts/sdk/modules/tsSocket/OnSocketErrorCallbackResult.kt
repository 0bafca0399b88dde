/*
 * Carries the error message text handed to a socket error listener.
 */
package uts.sdk.modules.tsSocket

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class OnSocketErrorCallbackResult(
    @field:JsonNotNull
    var errMsg: String
) : UTSObject() {
}
