package uts.sdk.modules.alicloudPush

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class PushInitResult(
    @JsonNotNull
    open var deviceId: String,
    @JsonNotNull
    open var success: Boolean
) : UTSObject()
