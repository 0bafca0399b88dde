package uts.sdk.modules.clShanyan

import io.dcloud.uts.UTSObject

open class DialogThemeItem(
    open var isDialogTheme: Boolean? = null,
    open var isDialogBottom: Boolean? = null,
    open var dialogDimAmount: Number? = null,
    open var dialogWidth: Number? = null,
    open var dialogHeight: Number? = null,
    open var dialogOffsetX: Number? = null,
    open var dialogOffsetY: Number? = null
) : UTSObject()
