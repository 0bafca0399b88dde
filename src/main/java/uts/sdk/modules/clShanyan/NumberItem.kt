package uts.sdk.modules.clShanyan

import io.dcloud.uts.UTSObject

open class NumberItem(
    open var numFieldHeight: Number? = null,
    open var numFieldWidth: Number? = null,
    open var numberColor: String? = null,
    open var isNumberBold: Boolean? = null,
    open var numFieldOffsetY: Number? = null,
    open var numFieldOffsetBottomY: Number? = null,
    open var numFieldOffsetX: Number? = null,
    open var numberSize: Number? = null
) : UTSObject()
