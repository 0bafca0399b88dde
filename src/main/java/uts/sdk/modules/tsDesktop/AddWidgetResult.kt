/*
 * A UTSObject carrying a success flag and a message, both annotated JsonNotNull.
 */
package uts.sdk.modules.tsDesktop

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class AddWidgetResult (
    @JsonNotNull
    open var success: Boolean,
    @JsonNotNull
    open var message: String
) : UTSObject()
