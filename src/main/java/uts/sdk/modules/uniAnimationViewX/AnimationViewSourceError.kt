/*
 * Wraps a raw message as a SourceError and sets subject and code only when they are passed,
 * leaving them untouched otherwise.
 */
package uts.sdk.modules.uniAnimationViewX

import io.dcloud.uniapp.SourceError

// lottie 原始错误信息，作为 cause 挂到 AnimationViewFailImpl 上
class AnimationViewSourceError(
    message: String,
    subject: String? = null,
    code: Number? = null
) : SourceError(message) {

    init {
        if (subject != null) {
            setSubject(subject)
        }
        if (code != null) {
            setCode(code)
        }
    }
}
