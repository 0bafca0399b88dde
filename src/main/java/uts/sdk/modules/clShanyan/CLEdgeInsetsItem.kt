package uts.sdk.modules.clShanyan

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class CLEdgeInsetsItem(
    @JsonNotNull
    open var top: Number,
    @JsonNotNull
    open var left: Number,
    @JsonNotNull
    open var bottom: Number,
    @JsonNotNull
    open var right: Number
) : UTSObject()
