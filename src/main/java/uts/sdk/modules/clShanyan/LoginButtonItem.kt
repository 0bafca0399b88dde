package uts.sdk.modules.clShanyan

import io.dcloud.uts.UTSObject

open class LoginButtonItem(
    open var logBtnTextSize: Number? = null,
    open var logBtnText: String? = null,
    open var logBtnTextColor: String? = null,
    open var logBtnBackgroundColor: String? = null,
    open var logBtnBackgroundPath: String? = null,
    open var logBtnWidth: Number? = null,
    open var logBtnHeight: Number? = null,
    open var isLogBtnTextBold: Boolean? = null,
    open var logBtnOffsetY: Number? = null,
    open var logBtnOffsetBottomY: Number? = null,
    open var logBtnOffsetX: Number? = null,
    open var isFinishLoginPage: Boolean? = null
) : UTSObject()
