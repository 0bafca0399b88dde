package uts.sdk.modules.clShanyan

import io.dcloud.uts.UTSObject

open class NavBarItem(
    open var navColor: String? = null,
    open var navText: String? = null,
    open var navTextColor: String? = null,
    open var navTextSize: Number? = null,
    open var isNavTextBold: Boolean? = null,
    open var authNavTransparent: Boolean? = null,
    open var authNavHidden: Boolean? = null,
    open var navReturnImgHidden: Boolean? = null,
    open var navReturnImgPath: String? = null,
    open var returnBtnWidth: Number? = null,
    open var returnBtnHeight: Number? = null,
    open var navReturnBtnOffsetX: Number? = null,
    open var navReturnBtnOffsetY: Number? = null,
    open var navReturnBtnOffsetRightX: Number? = null
) : UTSObject()
