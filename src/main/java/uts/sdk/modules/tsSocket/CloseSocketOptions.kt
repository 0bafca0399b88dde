/*
 * Close-socket options: optional code and reason, plus success, fail and complete callbacks taking
 * GeneralCallbackResult.
 */
package uts.sdk.modules.tsSocket

import io.dcloud.uts.UTSObject

open class CloseSocketOptions(
    var code: Number? = null,
    var reason: String? = null,
    var success: ((GeneralCallbackResult) -> Unit)? = null,
    var fail: ((GeneralCallbackResult) -> Unit)? = null,
    var complete: ((GeneralCallbackResult) -> Unit)? = null
    ) : UTSObject()
