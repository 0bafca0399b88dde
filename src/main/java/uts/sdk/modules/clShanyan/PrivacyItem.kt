package uts.sdk.modules.clShanyan

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class PrivacyItem(
    open var privacyWidth: Number? = null,
    open var privacyState: Boolean? = null,
    open var privacyTextSize: Number? = null,
    open var uncheckedImgPath: String? = null,
    open var checkedImgPath: String? = null,
    open var checkBoxHidden: Boolean? = null,
    open var checkboxWidth: Number? = null,
    open var checkboxHeight: Number? = null,
    open var checkboxMarginLeft: Number? = null,
    open var checkboxMarginRigth: Number? = null,
    open var checkboxMarginTop: Number? = null,
    open var checkboxMarginBottom: Number? = null,
    open var checkboxOffsetX: Number? = null,
    open var checkboxOffsetY: Number? = null,
    open var privacyOffsetY: Number? = null,
    open var privacyOffsetBottomY: Number? = null,
    open var privacyOffsetX: Number? = null,
    open var isPrivacyTextBold: Boolean? = null,
    open var privacyOffsetGravityLeft: Boolean? = null,
    open var privacyGravityHorizontalCenter: Boolean? = null,
    open var operatorPrivacyAtLast: Boolean? = null,
    open var privacyActivityEnabled: Boolean? = null,
    open var privacyNameUnderline: Boolean? = null,
    open var privacyToastHidden: Boolean? = null,
    open var privacyBaseColor: String? = null,
    open var privacyNameColor: String? = null,
    open var textLineSpacingMult: Number? = null,
    open var textLineSpacingAdd: Number? = null,
    open var privacySmhHidden: Boolean? = null,
    open var toastText: String? = null,
    open var privacyText: PrivacyTextItem? = null,
    open var morePrivacy: UTSArray<Any>? = null
) : UTSObject()
