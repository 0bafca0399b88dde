/*
 * Options for sending a socket message: the required data plus optional success, fail and complete
 * callbacks, each null by default.
 */
package uts.sdk.modules.tsSocket

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class SendSocketMessageOptions(
    @field:JsonNotNull
    var data: Any,
    var success: ((res: GeneralCallbackResult) -> Unit)? = null,
    var fail: ((err: SendSocketMessageFail) -> Unit)? = null,
    var complete: ((res: Any) -> Unit)? = null
) : UTSObject() {
}
