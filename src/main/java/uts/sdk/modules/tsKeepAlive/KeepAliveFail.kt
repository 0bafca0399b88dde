/*
 * Error type passed to fail callbacks, requiring a mutable numeric error code.
 */
package uts.sdk.modules.tsKeepAlive

import io.dcloud.uniapp.IUniError

interface KeepAliveFail: IUniError {
    override var errCode: Number
}
