package uts.sdk.modules.clShanyan

import io.dcloud.uts.UTSObject

open class SLoganItem(
    open var sloganOffsetY: Number? = null,
    open var sloganOffsetBottomY: Number? = null,
    open var sloganOffsetX: Number? = null,
    open var sloganTextColor: String? = null,
    open var isSloganTextBold: Boolean? = null,
    open var sloganTextSize: Number? = null,
    open var sloganHidden: Boolean? = null
) : UTSObject()
