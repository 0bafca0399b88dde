package uts.sdk.modules.clShanyan

import io.dcloud.uts.UTSObject

open class CLHarmonyPadding(
    open var top: Any? = null,
    open var left: Any? = null,
    open var bottom: Any? = null,
    open var right: Any? = null
) : UTSObject()
