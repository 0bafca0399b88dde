package uts.sdk.modules.clShanyan

import io.dcloud.uts.UTSObject

open class PrivacyTextItem(
    open var privacyTextHead: String? = null,
    open var privacyTextFirst: String? = null,
    open var privacyTextEnd: String? = null
) : UTSObject()
