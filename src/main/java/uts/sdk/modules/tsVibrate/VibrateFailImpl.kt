/*
 * Sets a fixed error subject and looks up errMsg in VibrateErrors by code, with an empty message
 * for unknown codes.
 */
package uts.sdk.modules.tsVibrate

import io.dcloud.uniapp.UniError

open class VibrateFailImpl : UniError, VibrateFail {
    constructor(
        errCode: Number
    ) : super() {
        this.errSubject = UniErrorSubject
        this.errCode = errCode
        this.errMsg = VibrateErrors[errCode] ?: ""
    }
}
