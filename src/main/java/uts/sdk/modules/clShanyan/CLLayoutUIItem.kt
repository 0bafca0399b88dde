package uts.sdk.modules.clShanyan

import io.dcloud.uts.UTSObject

open class CLLayoutUIItem(
    open var clLogonLayout: CLLayoutItem? = null,
    open var clPhoneLayout: CLLayoutItem? = null,
    open var clLoginBtnLayout: CLLayoutItem? = null,
    open var clPrivacyLayout: CLLayoutItem? = null,
    open var clSloganLayout: CLLayoutItem? = null,
    open var clShanSloganLayout: CLLayoutItem? = null,
    open var clAuthWindowOrientationCenter: CLSizeItem? = null,
    open var clAuthWindowOrientationOrigin: CLSizeItem? = null,
    open var clAuthWindowOrientationWidth: Number? = null,
    open var clAuthWindowOrientationHeight: Number? = null
) : UTSObject()
