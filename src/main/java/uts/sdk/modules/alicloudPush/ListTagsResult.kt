package uts.sdk.modules.alicloudPush

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class ListTagsResult(
    @JsonNotNull
    open var tags: UTSArray<String>,
    @JsonNotNull
    open var target: Number,
    open var alias: String?,
    @JsonNotNull
    open var success: Boolean
) : UTSObject()
