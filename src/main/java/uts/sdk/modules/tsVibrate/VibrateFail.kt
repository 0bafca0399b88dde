/*
 * Error type given to fail callbacks, with errCode as a mutable Number.
 */
package uts.sdk.modules.tsVibrate

import io.dcloud.uniapp.IUniError

/**
 * 震动失败错误
 */
interface VibrateFail : IUniError {
    override var errCode: Number
}
