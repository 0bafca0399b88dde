package uts.sdk.modules.tsKeepAlive

import io.dcloud.uniapp.UniError

open class KeepAliveFailImpl: UniError, KeepAliveFail {

    constructor(errCode: Number) {
        this.errSubject = UniErrorSubject
        this.errCode = errCode
        val msg = KeepAliveErrors.get(errCode)
        // A code missing from the table leaves errMsg empty.
        this.errMsg = msg ?: ""
    }

    override lateinit var errCode: Number

}
