package uts.sdk.modules.clShanyan

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class CLResultResponse(
    @JsonNotNull
    open var code: Number,
    @JsonNotNull
    open var message: String,
    @JsonNotNull
    open var innerCode: Number,
    @JsonNotNull
    open var innerDesc: String,
    open var data: ResultData? = null
) : UTSObject()
