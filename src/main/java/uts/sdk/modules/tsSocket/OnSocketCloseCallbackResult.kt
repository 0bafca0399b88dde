/*
 * Carries the close code and reason handed to a socket close listener.
 */
package uts.sdk.modules.tsSocket

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class OnSocketCloseCallbackResult(
    @field:JsonNotNull
    var code: Number,
    @field:JsonNotNull
    var reason: String
) : UTSObject() {
}
