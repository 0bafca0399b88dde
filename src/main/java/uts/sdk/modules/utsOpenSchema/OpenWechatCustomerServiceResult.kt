/*
 * A UTSObject carrying a success flag and a message, both annotated JsonNotNull, for callbacks.
 */
package uts.sdk.modules.utsOpenSchema

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class OpenWechatCustomerServiceResult (
    @JsonNotNull
    open var success: Boolean,
    @JsonNotNull
    open var message: String
) : UTSObject()
