package uts.sdk.modules.alicloudPush

import io.dcloud.uts.UTSObject

/**
 * The callbacks that setCallbacks is given, each optional.
 */
open class PushCallbacks(
    open var onMessage: ((message: Any) -> Unit)? = null,
    open var onNotification: ((notification: Any) -> Unit)? = null,
    open var onNotificationClick: ((notification: Any) -> Unit)? = null,
    open var onNotificationRemove: ((messageId: String) -> Unit)? = null
) : UTSObject()
