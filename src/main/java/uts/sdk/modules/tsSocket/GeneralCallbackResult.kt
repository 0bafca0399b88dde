/*
 * Generic callback result carrying a required errMsg string.
 */
package uts.sdk.modules.tsSocket

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class GeneralCallbackResult(
    @JsonNotNull
    var errMsg: String
    ) : UTSObject()
