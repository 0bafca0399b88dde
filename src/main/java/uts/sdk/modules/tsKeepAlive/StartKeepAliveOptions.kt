/*
 * Optional notification settings and callbacks for startKeepAlive, all defaulting to null.
 * complete is typed Any because it receives either a KeepAliveResult or a KeepAliveFail.
 */
package uts.sdk.modules.tsKeepAlive

import io.dcloud.uts.UTSObject

open class StartKeepAliveOptions(
    var title: String? = null,
    var content: String? = null,
    var channelId: String? = null,
    var channelName: String? = null,
    var smallIcon: String? = null,
    var enableSound: Boolean? = null,
    var success: ((KeepAliveResult) -> Unit)? = null,
    var fail: ((KeepAliveFail) -> Unit)? = null,
    var complete: ((Any) -> Unit)? = null
): UTSObject()
