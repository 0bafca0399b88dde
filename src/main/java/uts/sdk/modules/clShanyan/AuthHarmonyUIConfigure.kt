package uts.sdk.modules.clShanyan

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

// 定义 AuthHarmonyUIConfigure 类，包含状态栏、导航栏、登录按钮等相关属性
open class AuthHarmonyUIConfigure(
	/** 状态栏的颜色 */
	open var statusBarColor: String? = null,
	/** 状态栏图标样式 */
	open var isStatusBarLightIcon: Boolean? = null,
	/** 状态栏内容颜色 */
	open var statusBarContentColor: String? = null,
	/** 导航栏的背景色 */
	open var navigationBarColor: String? = null,
	/** 导航栏图标样式 */
	open var isNavigationBarLightIcon: Boolean? = null,
	/** 导航栏内容颜色 */
	open var navigationBarContentColor: String? = null,
	/** 状态栏显隐动画 */
	open var enableStatusBarAnimation: Boolean? = null,
	/** 导航栏显隐动画 */
	open var enableNavigationBarAnimation: Boolean? = null,
	/** 导航栏字体大小 */
	open var navTextSize: Number? = null,
	/** 导航栏字体颜色 */
	open var navTextColor: String? = null,
	/** 导航栏背景色 */
	open var navColor: String? = null,
	/** 自定义登录页灰度 */
	open var loginPageGrayScale: Number? = null,
	/** 本机号码字体大小 */
	open var numberSize: Number? = null,
	/** 本机号码是否加粗显示 */
	open var numberIsBold: Boolean? = null,
	/** 本机号码字体颜色 */
	open var numberColor: String? = null,
	/** 本机号码布局 */
	open var numberMargin: CLHarmonyPadding? = null,
	/** 本机号码位置 */
	open var numberAlignRuleOption: CLHarmonyAlignRuleOption? = null,
	/** 登录按钮宽 */
	open var loginBtnWidth: Number? = null,
	/** 登录按钮高 */
	open var loginBtnHeight: Number? = null,
	/** 登录按钮文字 */
	open var loginBtnText: String? = null,
	/** 登录按钮字体大小 */
	open var loginBtnTextSize: Number? = null,
	/** 登录按钮字体颜色 */
	open var loginBtnTextColor: String? = null,
	/** 登录按钮布局 */
	open var loginBtnMargin: CLHarmonyPadding? = null,
	/** 登录按钮位置 */
	open var loginBtnAlignRuleOption: CLHarmonyAlignRuleOption? = null,
	/** 登录按钮图片 */
	open var loginBtnImgPath: String? = null,
	/** 登录按钮颜色 */
	open var loginBtnColor: String? = null,
	/** 登录按钮可点击效果 */
	open var loginBtnStateEffect: Boolean? = null,
	/** 登录按钮圆角半径 */
	open var loginBtnBorderRadius: Number? = null,
	/** 协议自定义内容 */
	open var clauses: UTSArray<CLHarmonyPrivacyEntity>? = null,
	/** 协议与其他元素间隔 */
	open var clauseMargin: CLHarmonyPadding? = null,
	/** 协议位置 */
	open var clauseAlignRuleOption: CLHarmonyAlignRuleOption? = null,
	/** 协议复选框选框宽 */
	open var checkBoxWidth: Number? = null,
	/** 协议复选框选框高 */
	open var checkBoxHeight: Number? = null,
	/** 是否默认通过选中协议 */
	open var clauseState: Boolean? = null,
	/** 协议复选框布局 */
	open var checkBoxMargin: CLHarmonyPadding? = null,
	/** 复选框选择图形 */
	open var checkBoxShape: Number? = null,
	/** 协议复选框选框位置 */
	open var checkBoxAlignRuleOption: CLHarmonyAlignRuleOption? = null,
	/** 协议复选框选框选中时显示图片 */
	open var checkedImage: String? = null,
	/** 协议复选框选框未选中时显示图片 */
	open var unCheckedImage: String? = null,
	/** 协议未勾选时toast内容 */
	open var checkTipText: String? = null,
	/** 复选框选择图形颜色 */
	open var checkedColor: String? = null,
	/** 协议与导航栏间距 */
	open var clauseNavMarginTop: Number? = null,
	/** 自定义控件布局 */
	open var widgetItems: UTSArray<CLHarmonyWidgetItem>? = null,
	/** APP 语言 */
	open var appLanguageType: Number? = null,
	/** 开启窗口模式支持 */
	open var windowMode: Boolean? = null,
	/** 弹窗窗口宽度 */
	open var windowWidth: Any? = null,
	/** 弹窗窗口高度 */
	open var windowHeight: Any? = null,
	/** 弹窗窗口对齐方式 */
	open var windowAlignment: Number? = null,
	/** 弹窗窗口水平偏移 */
	open var windowOffSetX: Any? = null,
	/** 弹窗窗口垂直偏移 */
	open var windowOffSetY: Any? = null,
	/** 是否在子窗口显示 */
	open var windowShowInSubWindow: Boolean? = null,
	/** 是否模态 */
	open var windowIsModal: Boolean? = null,
	/** 是否自动取消 */
	open var windowAutoCancel: Boolean? = null,
	/** 遮罩颜色 */
	open var windowMaskColor: String? = null,
	/** 遮罩区域x */
	open var windowMaskRectX: Any? = null,
	/** 遮罩区域y */
	open var windowMaskRectY: Any? = null,
	/** 遮罩区域宽度 */
	open var windowMaskRectWidth: Any? = null,
	/** 遮罩区域高度 */
	open var windowMaskRectHeight: Any? = null,
) : UTSObject()
