// Stand-in for the one-key login SDK's auth page configuration: the builder keeps each value it is
// given, by name, and the auth page reads them back.
package com.chuanglan.shanyan_sdk.tool

import android.graphics.drawable.Drawable
import android.view.View
import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface

class ShanYanUIConfig private constructor(val values: Map<String, Any?>, val customViews: List<CustomView>) {
    class CustomView(val view: View, val finishOnClick: Boolean, val listener: ShanYanCustomInterface?)

    @Suppress("UNCHECKED_CAST")
    fun <T> get(name: String): T? = values[name] as T?

    class Builder {
        private val values = LinkedHashMap<String, Any?>()
        private val customViews = ArrayList<CustomView>()

        private fun put(name: String, value: Any?) = apply { values[name] = value }

        fun setActivityTranslateAnim(enter: String, exit: String) = put("activityTranslateAnim", listOf(enter, exit))
        fun setAuthFlagSecureEnable(value: Boolean) = put("authFlagSecure", value)
        fun setPrivacyFlagSecureEnable(value: Boolean) = put("privacyFlagSecure", value)
        fun setAuthBGImgPath(value: Drawable?) = put("authBGImg", value)
        fun setAuthBgGifPath(value: String?) = put("authBgGifPath", value)
        fun setAuthBgVideoPath(value: String?) = put("authBgVideoPath", value)
        fun setFitsSystemWindows(value: Boolean) = put("fitsSystemWindows", value)
        fun setTextSizeIsdp(value: Boolean) = put("textSizeIsdp", value)
        fun setViewPortEnabled(value: Boolean) = put("viewPortEnabled", value)
        fun setStatusBarColor(value: Int) = put("statusBarColor", value)
        fun setPrivacyStatusBarColor(value: Int) = put("privacyStatusBarColor", value)
        fun setLightColor(value: Boolean) = put("lightColor", value)
        fun setPrivacyLightColor(value: Boolean) = put("privacyLightColor", value)
        fun setStatusBarHidden(value: Boolean) = put("statusBarHidden", value)
        fun setPrivacyStatusBarHidden(value: Boolean) = put("privacyStatusBarHidden", value)
        fun setVirtualKeyTransparent(value: Boolean) = put("virtualKeyTransparent", value)
        fun setPrivacyVirtualKeyTransparent(value: Boolean) = put("privacyVirtualKeyTransparent", value)
        fun setFullScreen(value: Boolean) = put("fullScreen", value)
        fun setPrivacyFullScreen(value: Boolean) = put("privacyFullScreen", value)
        fun setBackPressedAvailable(value: Boolean) = put("backPressedAvailable", value)
        fun setNavColor(value: Int) = put("navColor", value)
        fun setNavText(value: String?) = put("navText", value)
        fun setNavTextColor(value: Int) = put("navTextColor", value)
        fun setNavTextSize(value: Int) = put("navTextSize", value)
        fun setNavTextBold(value: Boolean) = put("navTextBold", value)
        fun setAuthNavTransparent(value: Boolean) = put("authNavTransparent", value)
        fun setAuthNavHidden(value: Boolean) = put("authNavHidden", value)
        fun setNavReturnImgHidden(value: Boolean) = put("navReturnImgHidden", value)
        fun setNavReturnImgPath(value: Drawable?) = put("navReturnImg", value)
        fun setNavReturnBtnWidth(value: Int) = put("navReturnBtnWidth", value)
        fun setNavReturnBtnHeight(value: Int) = put("navReturnBtnHeight", value)
        fun setNavReturnBtnOffsetX(value: Int) = put("navReturnBtnOffsetX", value)
        fun setNavReturnBtnOffsetY(value: Int) = put("navReturnBtnOffsetY", value)
        fun setNavReturnBtnOffsetRightX(value: Int) = put("navReturnBtnOffsetRightX", value)
        fun setLogoOffsetY(value: Int) = put("logoOffsetY", value)
        fun setLogoOffsetBottomY(value: Int) = put("logoOffsetBottomY", value)
        fun setLogoOffsetX(value: Int) = put("logoOffsetX", value)
        fun setLogoWidth(value: Int) = put("logoWidth", value)
        fun setLogoHeight(value: Int) = put("logoHeight", value)
        fun setLogoHidden(value: Boolean) = put("logoHidden", value)
        fun setLogoImgPath(value: Drawable?) = put("logoImg", value)
        fun setNumFieldHeight(value: Int) = put("numFieldHeight", value)
        fun setNumFieldWidth(value: Int) = put("numFieldWidth", value)
        fun setNumberColor(value: Int) = put("numberColor", value)
        fun setNumberBold(value: Boolean) = put("numberBold", value)
        fun setNumFieldOffsetY(value: Int) = put("numFieldOffsetY", value)
        fun setNumFieldOffsetBottomY(value: Int) = put("numFieldOffsetBottomY", value)
        fun setNumFieldOffsetX(value: Int) = put("numFieldOffsetX", value)
        fun setNumberSize(value: Int) = put("numberSize", value)
        fun setSloganOffsetY(value: Int) = put("sloganOffsetY", value)
        fun setSloganOffsetBottomY(value: Int) = put("sloganOffsetBottomY", value)
        fun setSloganOffsetX(value: Int) = put("sloganOffsetX", value)
        fun setSloganTextColor(value: Int) = put("sloganTextColor", value)
        fun setSloganTextBold(value: Boolean) = put("sloganTextBold", value)
        fun setSloganTextSize(value: Int) = put("sloganTextSize", value)
        fun setSloganHidden(value: Boolean) = put("sloganHidden", value)
        fun setLogBtnTextSize(value: Int) = put("logBtnTextSize", value)
        fun setLogBtnText(value: String?) = put("logBtnText", value)
        fun setLogBtnTextColor(value: Int) = put("logBtnTextColor", value)
        fun setLogBtnBackgroundColor(value: Int) = put("logBtnBackgroundColor", value)
        fun setLogBtnImgPath(value: Drawable?) = put("logBtnImg", value)
        fun setLogBtnWidth(value: Int) = put("logBtnWidth", value)
        fun setLogBtnHeight(value: Int) = put("logBtnHeight", value)
        fun setLogBtnTextBold(value: Boolean) = put("logBtnTextBold", value)
        fun setLogBtnOffsetY(value: Int) = put("logBtnOffsetY", value)
        fun setLogBtnOffsetBottomY(value: Int) = put("logBtnOffsetBottomY", value)
        fun setLogBtnOffsetX(value: Int) = put("logBtnOffsetX", value)
        fun setPrivacyWidth(value: Int) = put("privacyWidth", value)
        fun setPrivacyState(value: Boolean) = put("privacyState", value)
        fun setPrivacyTextSize(value: Int) = put("privacyTextSize", value)
        fun setUncheckedImgPath(value: Drawable?) = put("uncheckedImg", value)
        fun setCheckedImgPath(value: Drawable?) = put("checkedImg", value)
        fun setCheckBoxHidden(value: Boolean) = put("checkBoxHidden", value)
        fun setCheckBoxWH(width: Int, height: Int) = put("checkBoxWH", listOf(width, height))
        fun setCheckBoxMargin(left: Int, top: Int, right: Int, bottom: Int) = put("checkBoxMargin", listOf(left, top, right, bottom))
        fun setcheckBoxOffsetXY(x: Int, y: Int) = put("checkBoxOffsetXY", listOf(x, y))
        fun setPrivacyOffsetY(value: Int) = put("privacyOffsetY", value)
        fun setPrivacyOffsetBottomY(value: Int) = put("privacyOffsetBottomY", value)
        fun setPrivacyOffsetX(value: Int) = put("privacyOffsetX", value)
        fun setPrivacyTextBold(value: Boolean) = put("privacyTextBold", value)
        fun setPrivacyOffsetGravityLeft(value: Boolean) = put("privacyOffsetGravityLeft", value)
        fun setPrivacyGravityHorizontalCenter(value: Boolean) = put("privacyGravityHorizontalCenter", value)
        fun setOperatorPrivacyAtLast(value: Boolean) = put("operatorPrivacyAtLast", value)
        fun setPrivacyActivityEnabled(value: Boolean) = put("privacyActivityEnabled", value)
        fun setPrivacyNameUnderline(value: Boolean) = put("privacyNameUnderline", value)
        fun setCheckBoxTipDisable(value: Boolean) = put("checkBoxTipDisable", value)
        fun setAppPrivacyColor(base: Int, name: Int) = put("appPrivacyColor", listOf(base, name))
        fun setPrivacyTextLineSpacing(add: Float, mult: Float) = put("privacyTextLineSpacing", listOf(add, mult))
        fun setPrivacySmhHidden(value: Boolean) = put("privacySmhHidden", value)
        fun setPrivacyCustomToastText(value: String?) = put("privacyCustomToastText", value)
        fun setPrivacyText(head: String, first: String, second: String, third: String, end: String) =
            put("privacyText", listOf(head, first, second, third, end))
        fun setMorePrivacy(value: List<ConfigPrivacyBean>) = put("morePrivacy", value)
        fun setDialogTheme(dialog: Boolean, width: Int, height: Int, offsetX: Int, offsetY: Int, bottom: Boolean) =
            put("dialogTheme", listOf(dialog, width, height, offsetX, offsetY, bottom))
        fun setDialogDimAmount(value: Float) = put("dialogDimAmount", value)

        /**
         * The inTitleBar argument is dropped here, so a custom view keeps no record of where it
         * goes; the one-key login SDK uses this flag to put the view in the auth page's title bar
         * instead of the page body.
         */
        fun addCustomView(view: View, finishOnClick: Boolean, inTitleBar: Boolean, listener: ShanYanCustomInterface?) = apply {
            customViews += CustomView(view, finishOnClick, listener)
        }

        fun build(): ShanYanUIConfig = ShanYanUIConfig(LinkedHashMap(values), ArrayList(customViews))
    }
}
