/*
 * Builds the module's UniError with subject UniAnimationViewErrorSubject and the given errCode.
 */
package uts.sdk.modules.uniAnimationViewX

import io.dcloud.uniapp.UniError

// animation-view 错误，errSubject 固定为 uni-animation-view
class AnimationViewFailImpl(
    errCode: Number
) : UniError() {
    override lateinit var errCode: Number

    init {
        setErrSubject(UniAnimationViewErrorSubject)
        this.errCode = errCode
    }
}
