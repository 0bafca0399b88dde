package uts.sdk.modules.clShanyan

import io.dcloud.uts.UTSObject

open class SystemNavBarItem(
    open var isVirtualKeyTransparent: Boolean? = null,
    open var isPrivacyVirtualKeyTransparent: Boolean? = null,
    open var isFullScreen: Boolean? = null,
    open var isPrivacyFullScreen: Boolean? = null,
    open var isBackPressedAvailable: Boolean? = null
) : UTSObject()
