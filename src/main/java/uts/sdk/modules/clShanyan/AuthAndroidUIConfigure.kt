package uts.sdk.modules.clShanyan

import io.dcloud.uts.UTSObject

open class AuthAndroidUIConfigure(
    open var verticalConfig: ConfigItem? = null,
    open var horizontalConfig: ConfigItem? = null
) : UTSObject()
