/*
 * Holds the uniform result each bridge call returns: numeric code and message are required, while
 * error code and payload are optional.
 */
package uts.sdk.modules.tsGooglePay

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class GtCommonResult(
    code: Number,
    errorCode: Number? = null,
    msg: String,
    data: Any? = null
) : UTSObject() {
    @JsonNotNull
    var code: Number = code
    var errorCode: Number? = errorCode
    @JsonNotNull
    var msg: String = msg
    var data: Any? = data
}
