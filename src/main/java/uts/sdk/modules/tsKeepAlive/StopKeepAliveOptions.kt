/*
 * Callback-only options for stopKeepAlive. complete receives the same object that was passed to
 * success or fail.
 */
package uts.sdk.modules.tsKeepAlive

import io.dcloud.uts.UTSObject

open class StopKeepAliveOptions(
    var success: ((KeepAliveResult) -> Unit)? = null,
    var fail: ((KeepAliveFail) -> Unit)? = null,
    var complete: ((Any) -> Unit)? = null
): UTSObject()
