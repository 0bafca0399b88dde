package uts.sdk.modules.alicloudPush

import io.dcloud.uts.UTSObject

/**
 * What a successful call answers: the push service's response, when it gives one.
 */
open class Response(
    open var data: String? = null
) : UTSObject()
