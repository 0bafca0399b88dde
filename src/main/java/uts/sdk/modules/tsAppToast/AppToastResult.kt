package uts.sdk.modules.tsAppToast

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class AppToastResult (
    @JsonNotNull
    open var success: Boolean,
    @JsonNotNull
    open var message: String
) : UTSObject()
