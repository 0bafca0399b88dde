package uts.sdk.modules.tsKeepAlive

import io.dcloud.uts.UTSObject

/**
 * The result that success and complete receive when the keep-alive service did what was asked.
 */
open class KeepAliveResult(
    var success: Boolean,
    var message: String
) : UTSObject()
