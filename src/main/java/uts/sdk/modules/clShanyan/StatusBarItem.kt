package uts.sdk.modules.clShanyan

import io.dcloud.uts.UTSObject

open class StatusBarItem(
    open var statusBarColor: String? = null,
    open var privacyStatusBarColor: String? = null,
    open var isLightColor: Boolean? = null,
    open var isPrivacyLightColor: Boolean? = null,
    open var isStatusBarHidden: Boolean? = null,
    open var isPrivacyStatusBarHidden: Boolean? = null
) : UTSObject()
