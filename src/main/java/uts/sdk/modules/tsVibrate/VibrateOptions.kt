package uts.sdk.modules.tsVibrate

import io.dcloud.uts.UTSObject

/**
 * 震动配置
 */
open class VibrateOptions (
    /** 震动类型 */
    var type: String? = null,
    /** 成功回调 */
    var success: ((res: VibrateResult) -> Unit)? = null,
    /** 失败回调 */
    var fail: ((err: VibrateFail) -> Unit)? = null,
    /** 完成回调 */
    var complete: ((res: Any) -> Unit)? = null
) : UTSObject()
