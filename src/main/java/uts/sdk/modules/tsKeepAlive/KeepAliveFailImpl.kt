/*
 * Builds a module error from a code, with the module subject and the table's default message, or
 * an empty message if the code is not in the table.
 */
package uts.sdk.modules.tsKeepAlive

import io.dcloud.uniapp.UniError

open class KeepAliveFailImpl: UniError, KeepAliveFail {

    constructor(errCode: Number) {
        this.errSubject = UniErrorSubject
        this.errCode = errCode
        this.errMsg = KeepAliveErrors.get(errCode) ?: ""
    }

    override lateinit var errCode: Number

}
