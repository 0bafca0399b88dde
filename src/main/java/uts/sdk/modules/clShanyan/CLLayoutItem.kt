package uts.sdk.modules.clShanyan

import io.dcloud.uts.UTSObject

open class CLLayoutItem(
    open var top: Number? = null,
    open var left: Number? = null,
    open var bottom: Number? = null,
    open var right: Number? = null,
    open var width: Number? = null,
    open var height: Number? = null,
    open var centerX: Number? = null,
    open var centerY: Number? = null
) : UTSObject()
