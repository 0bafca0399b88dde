package uts.sdk.modules.clShanyan

import io.dcloud.uts.UTSObject

open class LogoItem(
    open var logoOffsetY: Number? = null,
    open var logoOffsetBottomY: Number? = null,
    open var logoOffsetX: Number? = null,
    open var logoWidth: Number? = null,
    open var logoHeight: Number? = null,
    open var logoHidden: Boolean? = null,
    open var logoImgPath: String? = null
) : UTSObject()
