/*
 * Groups optional per-platform UI customisation for Android, iOS and Harmony with the
 * agreement-confirmation settings in one UTSObject; every field defaults to null.
 */
package uts.sdk.modules.clShanyan

import io.dcloud.uts.UTSObject

open class ShanYanUIConfigure(
	/**
	 * Android UI自定义配置
	 */
	var androidConfig: AuthAndroidUIConfigure? = null,
	/**
	 * iOS UI自定义配置
	 */
	var iOSConfig: AuthIOSUIConfigure? = null,
	/**
	 * 鸿蒙 UI自定义配置
	 */
	var harmonyConfig: AuthHarmonyUIConfigure? = null,
	/**
	 * 协议确认弹窗配置
	 */
	var agreementConfirm: ShanYanAgreementConfirm? = null
) : UTSObject() {
}
