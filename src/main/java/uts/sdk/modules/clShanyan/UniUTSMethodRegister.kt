/*
 * Converts loosely typed UTSJSONObject option trees from JavaScript into the typed login-UI
 * configuration objects for Android, iOS and Harmony, and routes numbered bridge calls to
 * ShanYanSDKModule instances. The tree starts at createUTSShanYanUIConfigure, which passes each
 * platform subtree to its own factory; those factories call smaller factories for nested objects
 * and arrays, so data flows strictly top-down. The only state kept across calls is the Kotlin
 * wrapper each UTSCallback caches in its fnJS field. Until registerUTSMethod has run, no handler
 * exists under cl-shanyan; after it runs, method id 0 creates an instance and every other id
 * expects that instance first. Wrong value types fail their casts, and wrong argument counts raise
 * UTSError.
 */
package uts.sdk.modules.clShanyan

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

/**
 * The class itself declares no members; every function sits in the companion object, and the
 * factories call each other through the class name, so they can be used without creating an
 * instance.
 */
open class UniUTSMethodRegister {
	companion object {
		/**
		 * Builds the Android configuration from two optional subtrees, verticalConfig and
		 * horizontalConfig, each converted by createUTSConfigItem. For example, { verticalConfig:
		 * { baseUIConfig: {...} } } with no horizontalConfig yields
		 * AuthAndroidUIConfigure(ConfigItem, null).
		 */
		fun createUTSAuthAndroidUIConfigure(options: UTSJSONObject): AuthAndroidUIConfigure {
												 val verticalConfig: ConfigItem?;
												 // Both tests must pass before the value is
												 // converted. A missing key and a key holding null
												 // both end in null. A non-null value is cast to
												 // UTSJSONObject, so a string or number sent here
												 // throws a ClassCastException instead of being
												 // skipped.
												 if (options.hasOwnProperty("verticalConfig") && options.get("verticalConfig") != null) {
												 verticalConfig = UniUTSMethodRegister.createUTSConfigItem(options.get("verticalConfig") as UTSJSONObject);
												 } else {  verticalConfig = null  };
												 val horizontalConfig: ConfigItem?;
												 if (options.hasOwnProperty("horizontalConfig") && options.get("horizontalConfig") != null) {
												 horizontalConfig = UniUTSMethodRegister.createUTSConfigItem(options.get("horizontalConfig") as UTSJSONObject);
												 } else {  horizontalConfig = null  };
												 // Arguments are positional, so verticalConfig must
												 // stay first and horizontalConfig second to match
												 // the constructor.
												 return AuthAndroidUIConfigure(verticalConfig, horizontalConfig);
												 }
													/**
													 * Reads every Harmony field from its own key. Most
													 * use a nullable cast, so an absent or null key
													 * gives null and a present value of another type
													 * throws. The four padding keys are the only fields
													 * built by a factory; the align-rule options,
													 * clauses and widgetItems are cast straight to their
													 * target types, and the window size, offset and mask
													 * values are passed with no cast at all.
													 */
													fun createUTSAuthHarmonyUIConfigure(options: UTSJSONObject): AuthHarmonyUIConfigure {
												 // Nullable cast: null in gives null out, while a
												 // number sent where a String is expected throws
												 // ClassCastException before the configure object is
												 // built.
												 val statusBarColor = options.get("statusBarColor") as String?
												 ;
												 val isStatusBarLightIcon = options.get("isStatusBarLightIcon") as Boolean?
												 ;
												 val statusBarContentColor = options.get("statusBarContentColor") as String?
												 ;
												 val navigationBarColor = options.get("navigationBarColor") as String?
												 ;
												 val isNavigationBarLightIcon = options.get("isNavigationBarLightIcon") as Boolean?
												 ;
												 val navigationBarContentColor = options.get("navigationBarContentColor") as String?
												 ;
												 val enableStatusBarAnimation = options.get("enableStatusBarAnimation") as Boolean?
												 ;
												 val enableNavigationBarAnimation = options.get("enableNavigationBarAnimation") as Boolean?
												 ;
												 // Number? accepts any boxed numeric type from the
												 // bridge, integer or floating, and keeps it
												 // unconverted; no rounding or unit change happens
												 // here.
												 val navTextSize = options.get("navTextSize") as Number?
												 ;
												 val navTextColor = options.get("navTextColor") as String?
												 ;
												 val navColor = options.get("navColor") as String?
												 ;
												 val loginPageGrayScale = options.get("loginPageGrayScale") as Number?
												 ;
												 val numberSize = options.get("numberSize") as Number?
												 ;
												 val numberIsBold = options.get("numberIsBold") as Boolean?
												 ;
												 val numberColor = options.get("numberColor") as String?
												 ;
												 val numberMargin: CLHarmonyPadding?;
												 if (options.hasOwnProperty("numberMargin") && options.get("numberMargin") != null) {
												 // Padding is the one nested Harmony object converted
												 // from JSON. createUTSCLHarmonyPadding passes its
												 // four sides on without type checks.
												 numberMargin = UniUTSMethodRegister.createUTSCLHarmonyPadding(options.get("numberMargin") as UTSJSONObject);
												 } else {  numberMargin = null  };
												 // This is a direct cast to CLHarmonyAlignRuleOption?
												 // with no factory, so the value must already have
												 // that type when it reaches here.
												 // loginBtnAlignRuleOption, clauseAlignRuleOption and
												 // checkBoxAlignRuleOption below follow the same
												 // rule.
												 val numberAlignRuleOption = options.get("numberAlignRuleOption") as CLHarmonyAlignRuleOption?
												 ;
												 val loginBtnWidth = options.get("loginBtnWidth") as Number?
												 ;
												 val loginBtnHeight = options.get("loginBtnHeight") as Number?
												 ;
												 val loginBtnText = options.get("loginBtnText") as String?
												 ;
												 val loginBtnTextSize = options.get("loginBtnTextSize") as Number?
												 ;
												 val loginBtnTextColor = options.get("loginBtnTextColor") as String?
												 ;
												 val loginBtnMargin: CLHarmonyPadding?;
												 if (options.hasOwnProperty("loginBtnMargin") && options.get("loginBtnMargin") != null) {
												 loginBtnMargin = UniUTSMethodRegister.createUTSCLHarmonyPadding(options.get("loginBtnMargin") as UTSJSONObject);
												 } else {  loginBtnMargin = null  };
												 val loginBtnAlignRuleOption = options.get("loginBtnAlignRuleOption") as CLHarmonyAlignRuleOption?
												 ;
												 val loginBtnImgPath = options.get("loginBtnImgPath") as String?
												 ;
												 val loginBtnColor = options.get("loginBtnColor") as String?
												 ;
												 val loginBtnStateEffect = options.get("loginBtnStateEffect") as Boolean?
												 ;
												 val loginBtnBorderRadius = options.get("loginBtnBorderRadius") as Number?
												 ;
												 // The element type of UTSArray is erased at runtime,
												 // so this cast only checks that the value is a
												 // UTSArray. Its elements are not checked or
												 // converted here; a wrong element type shows up only
												 // where an element is later read as
												 // CLHarmonyPrivacyEntity.
												 val clauses = options.get("clauses") as UTSArray<CLHarmonyPrivacyEntity>?
												 ;
												 val clauseMargin: CLHarmonyPadding?;
												 if (options.hasOwnProperty("clauseMargin") && options.get("clauseMargin") != null) {
												 clauseMargin = UniUTSMethodRegister.createUTSCLHarmonyPadding(options.get("clauseMargin") as UTSJSONObject);
												 } else {  clauseMargin = null  };
												 val clauseAlignRuleOption = options.get("clauseAlignRuleOption") as CLHarmonyAlignRuleOption?
												 ;
												 val checkBoxWidth = options.get("checkBoxWidth") as Number?
												 ;
												 val checkBoxHeight = options.get("checkBoxHeight") as Number?
												 ;
												 // A Boolean? cast, so JS must send true or false. A
												 // numeric 0 or 1 here throws instead of being
												 // treated as a flag.
												 val clauseState = options.get("clauseState") as Boolean?
												 ;
												 val checkBoxMargin: CLHarmonyPadding?;
												 if (options.hasOwnProperty("checkBoxMargin") && options.get("checkBoxMargin") != null) {
												 checkBoxMargin = UniUTSMethodRegister.createUTSCLHarmonyPadding(options.get("checkBoxMargin") as UTSJSONObject);
												 } else {  checkBoxMargin = null  };
												 val checkBoxShape = options.get("checkBoxShape") as Number?
												 ;
												 val checkBoxAlignRuleOption = options.get("checkBoxAlignRuleOption") as CLHarmonyAlignRuleOption?
												 ;
												 val checkedImage = options.get("checkedImage") as String?
												 ;
												 val unCheckedImage = options.get("unCheckedImage") as String?
												 ;
												 val checkTipText = options.get("checkTipText") as String?
												 ;
												 val checkedColor = options.get("checkedColor") as String?
												 ;
												 val clauseNavMarginTop = options.get("clauseNavMarginTop") as Number?
												 ;
												 // Like clauses, this is an erased array cast: the
												 // elements are not turned into CLHarmonyWidgetItem
												 // objects here and pass through as received.
												 val widgetItems = options.get("widgetItems") as UTSArray<CLHarmonyWidgetItem>?
												 ;
												 val appLanguageType = options.get("appLanguageType") as Number?
												 ;
												 val windowMode = options.get("windowMode") as Boolean?
												 ;
												 // No cast is applied, so any value, of any type or
												 // null, is passed on to the constructor without a
												 // check. windowHeight, windowOffSetX, windowOffSetY
												 // and the four windowMaskRect values below are
												 // handled the same way.
												 val windowWidth = options.get("windowWidth");
												 val windowHeight = options.get("windowHeight");
												 val windowAlignment = options.get("windowAlignment") as Number?
												 ;
												 val windowOffSetX = options.get("windowOffSetX");
												 val windowOffSetY = options.get("windowOffSetY");
												 val windowShowInSubWindow = options.get("windowShowInSubWindow") as Boolean?
												 ;
												 val windowIsModal = options.get("windowIsModal") as Boolean?
												 ;
												 val windowAutoCancel = options.get("windowAutoCancel") as Boolean?
												 ;
												 val windowMaskColor = options.get("windowMaskColor") as String?
												 ;
												 val windowMaskRectX = options.get("windowMaskRectX");
												 val windowMaskRectY = options.get("windowMaskRectY");
												 val windowMaskRectWidth = options.get("windowMaskRectWidth");
												 val windowMaskRectHeight = options.get("windowMaskRectHeight");
												 // Every local is passed positionally in the
												 // constructor's parameter order. Adding, removing or
												 // reordering a Harmony field means changing this
												 // list at the matching position, or values land in
												 // the wrong parameters whenever the types happen to
												 // agree.
												 return AuthHarmonyUIConfigure(statusBarColor, isStatusBarLightIcon, statusBarContentColor, navigationBarColor,				isNavigationBarLightIcon, navigationBarContentColor, enableStatusBarAnimation, enableNavigationBarAnimation, navTextSize,				navTextColor, navColor, loginPageGrayScale, numberSize, numberIsBold, numberColor, numberMargin,				numberAlignRuleOption, loginBtnWidth, loginBtnHeight, loginBtnText, loginBtnTextSize, loginBtnTextColor, loginBtnMargin,				loginBtnAlignRuleOption, loginBtnImgPath, loginBtnColor, loginBtnStateEffect, loginBtnBorderRadius, clauses, clauseMargin,				clauseAlignRuleOption, checkBoxWidth, checkBoxHeight, clauseState, checkBoxMargin, checkBoxShape, checkBoxAlignRuleOption,				checkedImage, unCheckedImage, checkTipText, checkedColor, clauseNavMarginTop, widgetItems, appLanguageType, windowMode,				windowWidth, windowHeight, windowAlignment, windowOffSetX, windowOffSetY, windowShowInSubWindow, windowIsModal, windowAutoCancel,				windowMaskColor, windowMaskRectX, windowMaskRectY, windowMaskRectWidth, windowMaskRectHeight);
												 }
													/**
													 * Builds the iOS configuration. Most on/off
													 * settings, such as clNavigationBarHidden,
													 * clLogoHiden and clCheckBoxValue, are read as
													 * Number?, not Boolean?, so JS must send numbers for
													 * them. clOtherLoginIsFinish is the only Boolean?
													 * read in this method. Nested sizes, insets,
													 * layouts, privacy lists and widgets go through
													 * their own factories.
													 */
													fun createUTSAuthIOSUIConfigure(options: UTSJSONObject): AuthIOSUIConfigure {
												 val clManualDismiss = options.get("clManualDismiss") as Number?
												 ;
												 val clBackgroundImg = options.get("clBackgroundImg") as String?
												 ;
												 val clBackgroundColor = options.get("clBackgroundColor") as String?
												 ;
												 val clNavigationBarHidden = options.get("clNavigationBarHidden") as Number?
												 ;
												 val clNavigationBackgroundClear = options.get("clNavigationBackgroundClear") as Number?
												 ;
												 val clNavigationTitleText = options.get("clNavigationTitleText") as String?
												 ;
												 val clNavigationTitleTextFontSize = options.get("clNavigationTitleTextFontSize") as Number?
												 ;
												 val clNavigationTitleTextFontFamily = options.get("clNavigationTitleTextFontFamily") as String?
												 ;
												 val clNavigationTitleTextColor = options.get("clNavigationTitleTextColor") as String?
												 ;
												 val clNavigationBackBtnImage = options.get("clNavigationBackBtnImage") as String?
												 ;
												 val clNavigationBackBtnHidden = options.get("clNavigationBackBtnHidden") as Number?
												 ;
												 val clNavBackBtnAlimentRight = options.get("clNavBackBtnAlimentRight") as Number?
												 ;
												 val clNavigationBottomLineHidden = options.get("clNavigationBottomLineHidden") as Number?
												 ;
												 val clNavigationShadowImage = options.get("clNavigationShadowImage") as String?
												 ;
												 val clNavigationTintColor = options.get("clNavigationTintColor") as String?
												 ;
												 val clNavigationBarTintColor = options.get("clNavigationBarTintColor") as String?
												 ;
												 val clNavigationBackgroundImage = options.get("clNavigationBackgroundImage") as String?
												 ;
												 val clNavigationBarMetrics = options.get("clNavigationBarMetrics") as Number?
												 ;
												 val clLogoImage = options.get("clLogoImage") as String?
												 ;
												 val clLogoCornerRadius = options.get("clLogoCornerRadius") as Number?
												 ;
												 // The key is read exactly as clLogoHiden, so JS must
												 // use that spelling. Any other spelling leaves the
												 // field null and raises no error.
												 val clLogoHiden = options.get("clLogoHiden") as Number?
												 ;
												 val clPhoneNumberColor = options.get("clPhoneNumberColor") as String?
												 ;
												 val clPhoneNumberFontFamily = options.get("clPhoneNumberFontFamily") as String?
												 ;
												 val clPhoneNumberFontSize = options.get("clPhoneNumberFontSize") as Number?
												 ;
												 val clPhoneNumberTextAlignment = options.get("clPhoneNumberTextAlignment") as Number?
												 ;
												 val clLoginBtnText = options.get("clLoginBtnText") as String?
												 ;
												 val clLoginBtnTextColor = options.get("clLoginBtnTextColor") as String?
												 ;
												 val clLoginBtnBgColor = options.get("clLoginBtnBgColor") as String?
												 ;
												 val clLoginBtnTextFontFamily = options.get("clLoginBtnTextFontFamily") as String?
												 ;
												 val clLoginBtnTextFontSize = options.get("clLoginBtnTextFontSize") as Number?
												 ;
												 val clLoginBtnNormalBgImage = options.get("clLoginBtnNormalBgImage") as String?
												 ;
												 val clLoginBtnHightLightBgImage = options.get("clLoginBtnHightLightBgImage") as String?
												 ;
												 val clLoginBtnDisabledBgImage = options.get("clLoginBtnDisabledBgImage") as String?
												 ;
												 val clLoginBtnBorderColor = options.get("clLoginBtnBorderColor") as String?
												 ;
												 val clLoginBtnCornerRadius = options.get("clLoginBtnCornerRadius") as Number?
												 ;
												 val clLoginBtnBorderWidth = options.get("clLoginBtnBorderWidth") as Number?
												 ;
												 val clCheckBoxHidden = options.get("clCheckBoxHidden") as Number?
												 ;
												 val clCheckBoxValue = options.get("clCheckBoxValue") as Number?
												 ;
												 // A checkbox size, when present, goes through
												 // createUTSCLSizeItem, which requires both width and
												 // height. An object such as { width: 20 } without
												 // height throws there.
												 val clCheckBoxSize: CLSizeItem?;
												 if (options.hasOwnProperty("clCheckBoxSize") && options.get("clCheckBoxSize") != null) {
												 clCheckBoxSize = UniUTSMethodRegister.createUTSCLSizeItem(options.get("clCheckBoxSize") as UTSJSONObject);
												 } else {  clCheckBoxSize = null  };
												 val clCheckBoxImageEdgeInsets: CLEdgeInsetsItem?;
												 if (options.hasOwnProperty("clCheckBoxImageEdgeInsets") && options.get("clCheckBoxImageEdgeInsets") != null) {
												 // Insets require all four sides (top, left, bottom,
												 // right) as numbers, because
												 // createUTSCLEdgeInsetsItem uses non-null casts.
												 clCheckBoxImageEdgeInsets = UniUTSMethodRegister.createUTSCLEdgeInsetsItem(options.get("clCheckBoxImageEdgeInsets") as UTSJSONObject);
												 } else {  clCheckBoxImageEdgeInsets = null  };
												 val clCheckBoxVerticalAlignmentToAppPrivacyTop = options.get("clCheckBoxVerticalAlignmentToAppPrivacyTop") as Number?
												 ;
												 val clCheckBoxVerticalAlignmentToAppPrivacyCenterY = options.get("clCheckBoxVerticalAlignmentToAppPrivacyCenterY") as Number?
												 ;
												 val clCheckBoxVerticalAlignmentOffset = options.get("clCheckBoxVerticalAlignmentOffset") as Number?
												 ;
												 val clCheckBoxUncheckedImage = options.get("clCheckBoxUncheckedImage") as String?
												 ;
												 val clCheckBoxCheckedImage = options.get("clCheckBoxCheckedImage") as String?
												 ;
												 val clCheckBoxTipMsg = options.get("clCheckBoxTipMsg") as String?
												 ;
												 val clCheckBoxTipDisable = options.get("clCheckBoxTipDisable") as Number?
												 ;
												 // clAppPrivacyFirst, clAppPrivacySecond,
												 // clAppPrivacyThird and clAppPrivacyTextColor are
												 // cast to arrays of functions. Because of erasure,
												 // only the array type is checked; no element is
												 // converted or inspected here.
												 val clAppPrivacyFirst = options.get("clAppPrivacyFirst") as UTSArray<(()->Unit)>?
												 ;
												 val clAppPrivacySecond = options.get("clAppPrivacySecond") as UTSArray<(()->Unit)>?
												 ;
												 val clAppPrivacyThird = options.get("clAppPrivacyThird") as UTSArray<(()->Unit)>?
												 ;
												 val clAppMorePrivacyArray: UTSArray<IOSPrivacyListItem>?;
												 if (options.hasOwnProperty("clAppMorePrivacyArray") && options.get("clAppMorePrivacyArray") != null) {
												 // Maps each element through
												 // createUTSIOSPrivacyListItem and ignores the index
												 // argument, so a two-element array yields two
												 // IOSPrivacyListItem objects in the same order. Each
												 // element must be a UTSJSONObject when the lambda
												 // receives it, and each must carry all four string
												 // keys, or that factory throws and the whole
												 // configure call fails.
												 clAppMorePrivacyArray = UTSArray.from<UTSJSONObject, IOSPrivacyListItem>(options.get("clAppMorePrivacyArray") as UTSArray<UTSJSONObject>, { item: UTSJSONObject, _: Number ->
														   UniUTSMethodRegister.createUTSIOSPrivacyListItem(item);
														   });
												 } else {  clAppMorePrivacyArray = null  };
												 val clAppPrivacyTextFontFamily = options.get("clAppPrivacyTextFontFamily") as String?
												 ;
												 val clAppPrivacyTextFontSize = options.get("clAppPrivacyTextFontSize") as Number?
												 ;
												 val clAppPrivacyTextColor = options.get("clAppPrivacyTextColor") as UTSArray<(()->Unit)>?
												 ;
												 val clPrivacyShowUnderline = options.get("clPrivacyShowUnderline") as Number?
												 ;
												 val clAppPrivacyLineSpacing = options.get("clAppPrivacyLineSpacing") as Number?
												 ;
												 val clAppPrivacyWebBackBtnImage = options.get("clAppPrivacyWebBackBtnImage") as String?
												 ;
												 val clAppPrivacyWebNavigationTintColor = options.get("clAppPrivacyWebNavigationTintColor") as String?
												 ;
												 val clAppPrivacyWebNavigationBarTintColor = options.get("clAppPrivacyWebNavigationBarTintColor") as String?
												 ;
												 val clAppPrivacyWebNavigationBackgroundImage = options.get("clAppPrivacyWebNavigationBackgroundImage") as String?
												 ;
												 val clAppPrivacyWebNavigationBarMetrics = options.get("clAppPrivacyWebNavigationBarMetrics") as Number?
												 ;
												 val clAppPrivacyWebNavigationShadowImage = options.get("clAppPrivacyWebNavigationShadowImage") as String?
												 ;
												 val clAppPrivacyWebNavigationBarStyle = options.get("clAppPrivacyWebNavigationBarStyle") as Number?
												 ;
												 val clAppPrivacyPunctuationMarks = options.get("clAppPrivacyPunctuationMarks") as Number?
												 ;
												 val clAppPrivacyNormalDesTextFirst = options.get("clAppPrivacyNormalDesTextFirst") as String?
												 ;
												 val clAppPrivacyNormalDesTextSecond = options.get("clAppPrivacyNormalDesTextSecond") as String?
												 ;
												 val clAppPrivacyNormalDesTextThird = options.get("clAppPrivacyNormalDesTextThird") as String?
												 ;
												 val clAppPrivacyNormalDesTextFourth = options.get("clAppPrivacyNormalDesTextFourth") as String?
												 ;
												 val clAppPrivacyNormalDesTextLast = options.get("clAppPrivacyNormalDesTextLast") as String?
												 ;
												 val clOperatorPrivacyAtLast = options.get("clOperatorPrivacyAtLast") as Number?
												 ;
												 val clAppPrivacyTextAlignment = options.get("clAppPrivacyTextAlignment") as Number?
												 ;
												 val clSloganTextFontFamily = options.get("clSloganTextFontFamily") as String?
												 ;
												 val clSloganTextFontSize = options.get("clSloganTextFontSize") as Number?
												 ;
												 val clSloganTextColor = options.get("clSloganTextColor") as String?
												 ;
												 val clSlogaTextAlignment = options.get("clSlogaTextAlignment") as Number?
												 ;
												 val clSloganTextHidden = options.get("clSloganTextHidden") as Number?
												 ;
												 val clShanYanSloganTextFontFamily = options.get("clShanYanSloganTextFontFamily") as String?
												 ;
												 val clShanYanSloganTextFontSize = options.get("clShanYanSloganTextFontSize") as Number?
												 ;
												 val clShanYanSloganTextColor = options.get("clShanYanSloganTextColor") as String?
												 ;
												 val clShanYanSlogaTextAlignment = options.get("clShanYanSlogaTextAlignment") as Number?
												 ;
												 val clShanYanSloganTextHidden = options.get("clShanYanSloganTextHidden") as Number?
												 ;
												 // The loading indicator size reuses CLSizeItem, so
												 // when clLoadingSize is given, both its width and
												 // its height are required.
												 val clLoadingSize: CLSizeItem?;
												 if (options.hasOwnProperty("clLoadingSize") && options.get("clLoadingSize") != null) {
												 clLoadingSize = UniUTSMethodRegister.createUTSCLSizeItem(options.get("clLoadingSize") as UTSJSONObject);
												 } else {  clLoadingSize = null  };
												 val clLoadingCornerRadius = options.get("clLoadingCornerRadius") as Number?
												 ;
												 val clLoadingBackgroundColor = options.get("clLoadingBackgroundColor") as String?
												 ;
												 val clLoadingIndicatorStyle = options.get("clLoadingIndicatorStyle") as Number?
												 ;
												 val clLoadingTintColor = options.get("clLoadingTintColor") as String?
												 ;
												 val shouldAutorotate = options.get("shouldAutorotate") as Number?
												 ;
												 val supportedInterfaceOrientations = options.get("supportedInterfaceOrientations") as Number?
												 ;
												 val preferredInterfaceOrientationForPresentation = options.get("preferredInterfaceOrientationForPresentation") as Number?
												 ;
												 val clOtherLoginWidgetId = options.get("clOtherLoginWidgetId") as Number?
												 ;
												 val clOtherLoginText = options.get("clOtherLoginText") as String?
												 ;
												 val clOtherLoginTextFont = options.get("clOtherLoginTextFont") as Number?
												 ;
												 val clOtherLoginTextColor = options.get("clOtherLoginTextColor") as String?
												 ;
												 val clOtherLoginWidth = options.get("clOtherLoginWidth") as Number?
												 ;
												 val clOtherLoginHeight = options.get("clOtherLoginHeight") as Number?
												 ;
												 val clOtherLoginTop = options.get("clOtherLoginTop") as Number?
												 ;
												 val clOtherLoginCenterX = options.get("clOtherLoginCenterX") as Number?
												 ;
												 val clOtherLoginIsFinish = options.get("clOtherLoginIsFinish") as Boolean?
												 ;
												 val widgetsConfig: UTSArray<WidgetItem>?;
												 if (options.hasOwnProperty("widgetsConfig") && options.get("widgetsConfig") != null) {
												 // Converts each widget description with
												 // createUTSWidgetItem. type is the only required key
												 // there, so one element without a string type makes
												 // the whole iOS configuration fail.
												 widgetsConfig = UTSArray.from<UTSJSONObject, WidgetItem>(options.get("widgetsConfig") as UTSArray<UTSJSONObject>, { item: UTSJSONObject, _: Number ->
														   UniUTSMethodRegister.createUTSWidgetItem(item);
														   });
												 } else {  widgetsConfig = null  };
												 val clAuthTypeUseWindow = options.get("clAuthTypeUseWindow") as Number?
												 ;
												 val clAuthWindowCornerRadius = options.get("clAuthWindowCornerRadius") as Number?
												 ;
												 val clAuthWindowModalTransitionStyle = options.get("clAuthWindowModalTransitionStyle") as Number?
												 ;
												 val clAuthWindowModalPresentationStyle = options.get("clAuthWindowModalPresentationStyle") as Number?
												 ;
												 val clAppPrivacyWebModalPresentationStyle = options.get("clAppPrivacyWebModalPresentationStyle") as Number?
												 ;
												 val clAuthWindowOverrideUserInterfaceStyle = options.get("clAuthWindowOverrideUserInterfaceStyle") as Number?
												 ;
												 val clAuthWindowPresentingAnimate = options.get("clAuthWindowPresentingAnimate") as Number?
												 ;
												 val clAuthWindowDismissAnimate = options.get("clAuthWindowDismissAnimate") as Number?
												 ;
												 // The portrait and landscape layouts are built by
												 // the same factory independently. Supplying only
												 // clOrientationLayOutPortrait leaves the landscape
												 // layout null.
												 val clOrientationLayOutPortrait: CLLayoutUIItem?;
												 if (options.hasOwnProperty("clOrientationLayOutPortrait") && options.get("clOrientationLayOutPortrait") != null) {
												 clOrientationLayOutPortrait = UniUTSMethodRegister.createUTSCLLayoutUIItem(options.get("clOrientationLayOutPortrait") as UTSJSONObject);
												 } else {  clOrientationLayOutPortrait = null  };
												 val clOrientationLayOutLandscape: CLLayoutUIItem?;
												 if (options.hasOwnProperty("clOrientationLayOutLandscape") && options.get("clOrientationLayOutLandscape") != null) {
												 clOrientationLayOutLandscape = UniUTSMethodRegister.createUTSCLLayoutUIItem(options.get("clOrientationLayOutLandscape") as UTSJSONObject);
												 } else {  clOrientationLayOutLandscape = null  };
												 // The order must follow the AuthIOSUIConfigure
												 // constructor exactly. Many neighbours share the
												 // type Number? or String?, so a swapped pair would
												 // still compile and would silently exchange values.
												 return AuthIOSUIConfigure(clManualDismiss, clBackgroundImg, clBackgroundColor, clNavigationBarHidden, clNavigationBackgroundClear,				clNavigationTitleText, clNavigationTitleTextFontSize, clNavigationTitleTextFontFamily, clNavigationTitleTextColor,				clNavigationBackBtnImage, clNavigationBackBtnHidden, clNavBackBtnAlimentRight, clNavigationBottomLineHidden, clNavigationShadowImage,				clNavigationTintColor, clNavigationBarTintColor, clNavigationBackgroundImage, clNavigationBarMetrics, clLogoImage, clLogoCornerRadius,				clLogoHiden, clPhoneNumberColor, clPhoneNumberFontFamily, clPhoneNumberFontSize, clPhoneNumberTextAlignment, clLoginBtnText,				clLoginBtnTextColor, clLoginBtnBgColor, clLoginBtnTextFontFamily, clLoginBtnTextFontSize, clLoginBtnNormalBgImage,				clLoginBtnHightLightBgImage, clLoginBtnDisabledBgImage, clLoginBtnBorderColor, clLoginBtnCornerRadius, clLoginBtnBorderWidth,				clCheckBoxHidden, clCheckBoxValue, clCheckBoxSize, clCheckBoxImageEdgeInsets, clCheckBoxVerticalAlignmentToAppPrivacyTop,				clCheckBoxVerticalAlignmentToAppPrivacyCenterY, clCheckBoxVerticalAlignmentOffset, clCheckBoxUncheckedImage, clCheckBoxCheckedImage,				clCheckBoxTipMsg, clCheckBoxTipDisable, clAppPrivacyFirst, clAppPrivacySecond, clAppPrivacyThird, clAppMorePrivacyArray,				clAppPrivacyTextFontFamily, clAppPrivacyTextFontSize, clAppPrivacyTextColor, clPrivacyShowUnderline, clAppPrivacyLineSpacing,				clAppPrivacyWebBackBtnImage, clAppPrivacyWebNavigationTintColor, clAppPrivacyWebNavigationBarTintColor, clAppPrivacyWebNavigationBackgroundImage,				clAppPrivacyWebNavigationBarMetrics, clAppPrivacyWebNavigationShadowImage, clAppPrivacyWebNavigationBarStyle, clAppPrivacyPunctuationMarks, clAppPrivacyNormalDesTextFirst,				clAppPrivacyNormalDesTextSecond, clAppPrivacyNormalDesTextThird, clAppPrivacyNormalDesTextFourth, clAppPrivacyNormalDesTextLast,				clOperatorPrivacyAtLast, clAppPrivacyTextAlignment, clSloganTextFontFamily, clSloganTextFontSize, clSloganTextColor,				clSlogaTextAlignment, clSloganTextHidden, clShanYanSloganTextFontFamily, clShanYanSloganTextFontSize, clShanYanSloganTextColor,				clShanYanSlogaTextAlignment, clShanYanSloganTextHidden, clLoadingSize, clLoadingCornerRadius, clLoadingBackgroundColor,				clLoadingIndicatorStyle, clLoadingTintColor, shouldAutorotate, supportedInterfaceOrientations, preferredInterfaceOrientationForPresentation,				clOtherLoginWidgetId, clOtherLoginText, clOtherLoginTextFont, clOtherLoginTextColor, clOtherLoginWidth, clOtherLoginHeight,				clOtherLoginTop, clOtherLoginCenterX, clOtherLoginIsFinish, widgetsConfig, clAuthTypeUseWindow, clAuthWindowCornerRadius,				clAuthWindowModalTransitionStyle, clAuthWindowModalPresentationStyle, clAppPrivacyWebModalPresentationStyle, clAuthWindowOverrideUserInterfaceStyle,				clAuthWindowPresentingAnimate, clAuthWindowDismissAnimate, clOrientationLayOutPortrait, clOrientationLayOutLandscape);
												 }
													/**
													 * Reads ten scalar fields directly, then nine
													 * optional sections, each built by its own factory
													 * under the same present-and-non-null rule. For
													 * example, an object with only logoConfig gives a
													 * BaseUIConfig whose other eight sections are null
													 * and whose scalars are all null.
													 */
													fun createUTSBaseUIConfig(options: UTSJSONObject): BaseUIConfig {
												 val authFlagSecure = options.get("authFlagSecure") as Boolean?
												 ;
												 val privacyFlagSecure = options.get("privacyFlagSecure") as Boolean?
												 ;
												 val activityEnterAnim = options.get("activityEnterAnim") as String?
												 ;
												 val activityExitAnim = options.get("activityExitAnim") as String?
												 ;
												 val authBGImgPath = options.get("authBGImgPath") as String?
												 ;
												 val authBgGifPath = options.get("authBgGifPath") as String?
												 ;
												 val authBgVideoPath = options.get("authBgVideoPath") as String?
												 ;
												 val isFitsSystemWindows = options.get("isFitsSystemWindows") as Boolean?
												 ;
												 val textSizeIsdp = options.get("textSizeIsdp") as Boolean?
												 ;
												 val isViewPortEnabled = options.get("isViewPortEnabled") as Boolean?
												 ;
												 val statusBarConfig: StatusBarItem?;
												 if (options.hasOwnProperty("statusBarConfig") && options.get("statusBarConfig") != null) {
												 statusBarConfig = UniUTSMethodRegister.createUTSStatusBarItem(options.get("statusBarConfig") as UTSJSONObject);
												 } else {  statusBarConfig = null  };
												 val systemNavBarConfig: SystemNavBarItem?;
												 if (options.hasOwnProperty("systemNavBarConfig") && options.get("systemNavBarConfig") != null) {
												 systemNavBarConfig = UniUTSMethodRegister.createUTSSystemNavBarItem(options.get("systemNavBarConfig") as UTSJSONObject);
												 } else {  systemNavBarConfig = null  };
												 val navBarConfig: NavBarItem?;
												 if (options.hasOwnProperty("navBarConfig") && options.get("navBarConfig") != null) {
												 navBarConfig = UniUTSMethodRegister.createUTSNavBarItem(options.get("navBarConfig") as UTSJSONObject);
												 } else {  navBarConfig = null  };
												 val logoConfig: LogoItem?;
												 if (options.hasOwnProperty("logoConfig") && options.get("logoConfig") != null) {
												 logoConfig = UniUTSMethodRegister.createUTSLogoItem(options.get("logoConfig") as UTSJSONObject);
												 } else {  logoConfig = null  };
												 val numberConfig: NumberItem?;
												 if (options.hasOwnProperty("numberConfig") && options.get("numberConfig") != null) {
												 numberConfig = UniUTSMethodRegister.createUTSNumberItem(options.get("numberConfig") as UTSJSONObject);
												 } else {  numberConfig = null  };
												 val sloganConfig: SLoganItem?;
												 if (options.hasOwnProperty("sloganConfig") && options.get("sloganConfig") != null) {
												 sloganConfig = UniUTSMethodRegister.createUTSSLoganItem(options.get("sloganConfig") as UTSJSONObject);
												 } else {  sloganConfig = null  };
												 val loginButtonConfig: LoginButtonItem?;
												 if (options.hasOwnProperty("loginButtonConfig") && options.get("loginButtonConfig") != null) {
												 loginButtonConfig = UniUTSMethodRegister.createUTSLoginButtonItem(options.get("loginButtonConfig") as UTSJSONObject);
												 } else {  loginButtonConfig = null  };
												 val privacyConfig: PrivacyItem?;
												 if (options.hasOwnProperty("privacyConfig") && options.get("privacyConfig") != null) {
												 privacyConfig = UniUTSMethodRegister.createUTSPrivacyItem(options.get("privacyConfig") as UTSJSONObject);
												 } else {  privacyConfig = null  };
												 val dialogThemeConfig: DialogThemeItem?;
												 if (options.hasOwnProperty("dialogThemeConfig") && options.get("dialogThemeConfig") != null) {
												 dialogThemeConfig = UniUTSMethodRegister.createUTSDialogThemeItem(options.get("dialogThemeConfig") as UTSJSONObject);
												 } else {  dialogThemeConfig = null  };
												 return BaseUIConfig(authFlagSecure, privacyFlagSecure, activityEnterAnim, activityExitAnim, authBGImgPath,				authBgGifPath, authBgVideoPath, isFitsSystemWindows, textSizeIsdp, isViewPortEnabled, statusBarConfig,				systemNavBarConfig, navBarConfig, logoConfig, numberConfig, sloganConfig, loginButtonConfig, privacyConfig,				dialogThemeConfig);
												 }
													/**
													 * All four sides are required, because the casts
													 * target non-null Number. A missing or null value
													 * throws at its own line: { top: 0, left: 4 } gets
													 * past top and left and fails when it reads bottom.
													 */
													fun createUTSCLEdgeInsetsItem(options: UTSJSONObject): CLEdgeInsetsItem {
												 val top = options.get("top") as Number
												 ;
												 val left = options.get("left") as Number
												 ;
												 val bottom = options.get("bottom") as Number
												 ;
												 val right = options.get("right") as Number
												 ;
												 return CLEdgeInsetsItem(top, left, bottom, right);
												 }
													/**
													 * Passes the four sides straight from get without
													 * any cast, so CLHarmonyPadding receives whatever
													 * the JSON held, including null or non-numeric
													 * values. Nothing is checked at this point.
													 */
													fun createUTSCLHarmonyPadding(options: UTSJSONObject): CLHarmonyPadding {
												 return CLHarmonyPadding(options.get("top"), options.get("left"), options.get("bottom"), options.get("right"));
												 }
													/**
													 * All eight layout values are optional Number? and
													 * are passed in the fixed order top, left, bottom,
													 * right, width, height, centerX, centerY. Any subset
													 * can be supplied.
													 */
													fun createUTSCLLayoutItem(options: UTSJSONObject): CLLayoutItem {
												 return CLLayoutItem(options.get("top") as Number?, options.get("left") as Number?, options.get("bottom") as Number?, options.get("right") as Number?, options.get("width") as Number?, options.get("height") as Number?, options.get("centerX") as Number?, options.get("centerY") as Number?);
												 }
													/**
													 * Six element layouts go through
													 * createUTSCLLayoutItem, where every field is
													 * optional. The window center and origin go through
													 * createUTSCLSizeItem, where width and height are
													 * required. The window width and height are read as
													 * plain Number?.
													 */
													fun createUTSCLLayoutUIItem(options: UTSJSONObject): CLLayoutUIItem {
												 val clLogonLayout: CLLayoutItem?;
												 if (options.hasOwnProperty("clLogonLayout") && options.get("clLogonLayout") != null) {
												 clLogonLayout = UniUTSMethodRegister.createUTSCLLayoutItem(options.get("clLogonLayout") as UTSJSONObject);
												 } else {  clLogonLayout = null  };
												 val clPhoneLayout: CLLayoutItem?;
												 if (options.hasOwnProperty("clPhoneLayout") && options.get("clPhoneLayout") != null) {
												 clPhoneLayout = UniUTSMethodRegister.createUTSCLLayoutItem(options.get("clPhoneLayout") as UTSJSONObject);
												 } else {  clPhoneLayout = null  };
												 val clLoginBtnLayout: CLLayoutItem?;
												 if (options.hasOwnProperty("clLoginBtnLayout") && options.get("clLoginBtnLayout") != null) {
												 clLoginBtnLayout = UniUTSMethodRegister.createUTSCLLayoutItem(options.get("clLoginBtnLayout") as UTSJSONObject);
												 } else {  clLoginBtnLayout = null  };
												 val clPrivacyLayout: CLLayoutItem?;
												 if (options.hasOwnProperty("clPrivacyLayout") && options.get("clPrivacyLayout") != null) {
												 clPrivacyLayout = UniUTSMethodRegister.createUTSCLLayoutItem(options.get("clPrivacyLayout") as UTSJSONObject);
												 } else {  clPrivacyLayout = null  };
												 val clSloganLayout: CLLayoutItem?;
												 if (options.hasOwnProperty("clSloganLayout") && options.get("clSloganLayout") != null) {
												 clSloganLayout = UniUTSMethodRegister.createUTSCLLayoutItem(options.get("clSloganLayout") as UTSJSONObject);
												 } else {  clSloganLayout = null  };
												 val clShanSloganLayout: CLLayoutItem?;
												 if (options.hasOwnProperty("clShanSloganLayout") && options.get("clShanSloganLayout") != null) {
												 clShanSloganLayout = UniUTSMethodRegister.createUTSCLLayoutItem(options.get("clShanSloganLayout") as UTSJSONObject);
												 } else {  clShanSloganLayout = null  };
												 val clAuthWindowOrientationCenter: CLSizeItem?;
												 // Center and origin are built as CLSizeItem, so each
												 // needs numeric width and height keys. An object
												 // such as { x: 0, y: 0 } throws in
												 // createUTSCLSizeItem.
												 if (options.hasOwnProperty("clAuthWindowOrientationCenter") && options.get("clAuthWindowOrientationCenter") != null) {
												 clAuthWindowOrientationCenter = UniUTSMethodRegister.createUTSCLSizeItem(options.get("clAuthWindowOrientationCenter") as UTSJSONObject);
												 } else {  clAuthWindowOrientationCenter = null  };
												 val clAuthWindowOrientationOrigin: CLSizeItem?;
												 if (options.hasOwnProperty("clAuthWindowOrientationOrigin") && options.get("clAuthWindowOrientationOrigin") != null) {
												 clAuthWindowOrientationOrigin = UniUTSMethodRegister.createUTSCLSizeItem(options.get("clAuthWindowOrientationOrigin") as UTSJSONObject);
												 } else {  clAuthWindowOrientationOrigin = null  };
												 val clAuthWindowOrientationWidth = options.get("clAuthWindowOrientationWidth") as Number?
												 ;
												 val clAuthWindowOrientationHeight = options.get("clAuthWindowOrientationHeight") as Number?
												 ;
												 return CLLayoutUIItem(clLogonLayout, clPhoneLayout, clLoginBtnLayout, clPrivacyLayout, clSloganLayout, clShanSloganLayout, clAuthWindowOrientationCenter, clAuthWindowOrientationOrigin, clAuthWindowOrientationWidth, clAuthWindowOrientationHeight);
												 }
													/**
													 * Both keys are required by the non-null casts, so {
													 * width: 100 } throws when height is read. Zero and
													 * negative numbers are accepted as given.
													 */
													fun createUTSCLSizeItem(options: UTSJSONObject): CLSizeItem {
												 val width = options.get("width") as Number
												 ;
												 val height = options.get("height") as Number
												 ;
												 return CLSizeItem(width, height);
												 }
													/**
													 * Wraps one orientation's settings. This
													 * widgetsConfig is cast to an array of functions and
													 * passed on without converting its elements, unlike
													 * the iOS widgetsConfig, which is mapped element by
													 * element through createUTSWidgetItem.
													 */
													fun createUTSConfigItem(options: UTSJSONObject): ConfigItem {
												 val baseUIConfig: BaseUIConfig?;
												 if (options.hasOwnProperty("baseUIConfig") && options.get("baseUIConfig") != null) {
												 baseUIConfig = UniUTSMethodRegister.createUTSBaseUIConfig(options.get("baseUIConfig") as UTSJSONObject);
												 } else {  baseUIConfig = null  };
												 val widgetsConfig = options.get("widgetsConfig") as UTSArray<((Any) -> Unit)>?
												 ;
												 return ConfigItem(baseUIConfig, widgetsConfig);
												 }
													/**
													 * Every dialog field is optional: two Boolean? flags
													 * and five Number? values. An empty object yields a
													 * DialogThemeItem whose fields are all null.
													 */
													fun createUTSDialogThemeItem(options: UTSJSONObject): DialogThemeItem {
												 return DialogThemeItem(options.get("isDialogTheme") as Boolean?, options.get("isDialogBottom") as Boolean?, options.get("dialogDimAmount") as Number?, options.get("dialogWidth") as Number?, options.get("dialogHeight") as Number?, options.get("dialogOffsetX") as Number?, options.get("dialogOffsetY") as Number?);
												 }
													/**
													 * Every key is required as a non-null String. An
													 * item missing privacyURL, or holding null there,
													 * throws. This is the factory applied to each
													 * element of clAppMorePrivacyArray.
													 */
													fun createUTSIOSPrivacyListItem(options: UTSJSONObject): IOSPrivacyListItem {
												 val decollator = options.get("decollator") as String
												 ;
												 val lastDecollator = options.get("lastDecollator") as String
												 ;
												 val privacyName = options.get("privacyName") as String
												 ;
												 val privacyURL = options.get("privacyURL") as String
												 ;
												 return IOSPrivacyListItem(decollator, lastDecollator, privacyName, privacyURL);
												 }
													/**
													 * The keys use the logBtn prefix, for example
													 * logBtnText. A JS object that spells a key
													 * differently, such as loginBtnText, leaves that
													 * field null and raises no error.
													 */
													fun createUTSLoginButtonItem(options: UTSJSONObject): LoginButtonItem {
												 return LoginButtonItem(options.get("logBtnTextSize") as Number?, options.get("logBtnText") as String?, options.get("logBtnTextColor") as String?, options.get("logBtnBackgroundColor") as String?, options.get("logBtnBackgroundPath") as String?, options.get("logBtnWidth") as Number?, options.get("logBtnHeight") as Number?, options.get("isLogBtnTextBold") as Boolean?, options.get("logBtnOffsetY") as Number?, options.get("logBtnOffsetBottomY") as Number?, options.get("logBtnOffsetX") as Number?, options.get("isFinishLoginPage") as Boolean?);
												 }
													/**
													 * All seven logo fields are optional. The offsets,
													 * width and height are Number?, logoHidden is
													 * Boolean? and logoImgPath is String?.
													 */
													fun createUTSLogoItem(options: UTSJSONObject): LogoItem {
												 return LogoItem(options.get("logoOffsetY") as Number?, options.get("logoOffsetBottomY") as Number?, options.get("logoOffsetX") as Number?, options.get("logoWidth") as Number?, options.get("logoHeight") as Number?, options.get("logoHidden") as Boolean?, options.get("logoImgPath") as String?);
												 }
													/**
													 * Reads the fourteen navigation-bar fields in
													 * constructor order. All of them are optional, and
													 * only the types of present values are checked.
													 */
													fun createUTSNavBarItem(options: UTSJSONObject): NavBarItem {
												 return NavBarItem(options.get("navColor") as String?, options.get("navText") as String?, options.get("navTextColor") as String?, options.get("navTextSize") as Number?, options.get("isNavTextBold") as Boolean?, options.get("authNavTransparent") as Boolean?, options.get("authNavHidden") as Boolean?, options.get("navReturnImgHidden") as Boolean?, options.get("navReturnImgPath") as String?, options.get("returnBtnWidth") as Number?, options.get("returnBtnHeight") as Number?, options.get("navReturnBtnOffsetX") as Number?, options.get("navReturnBtnOffsetY") as Number?, options.get("navReturnBtnOffsetRightX") as Number?);
												 }
													/**
													 * Phone-number display fields, all optional.
													 * numberColor must be a String and isNumberBold a
													 * Boolean when present.
													 */
													fun createUTSNumberItem(options: UTSJSONObject): NumberItem {
												 return NumberItem(options.get("numFieldHeight") as Number?, options.get("numFieldWidth") as Number?, options.get("numberColor") as String?, options.get("isNumberBold") as Boolean?, options.get("numFieldOffsetY") as Number?, options.get("numFieldOffsetBottomY") as Number?, options.get("numFieldOffsetX") as Number?, options.get("numberSize") as Number?);
												 }
													/**
													 * Reads the privacy-area fields one by one, all of
													 * them optional. The margin key is read exactly as
													 * checkboxMarginRigth, so JS must use that spelling
													 * for the value to arrive. Only privacyText is
													 * converted by a nested factory.
													 */
													fun createUTSPrivacyItem(options: UTSJSONObject): PrivacyItem {
												 val privacyWidth = options.get("privacyWidth") as Number?
												 ;
												 val privacyState = options.get("privacyState") as Boolean?
												 ;
												 val privacyTextSize = options.get("privacyTextSize") as Number?
												 ;
												 val uncheckedImgPath = options.get("uncheckedImgPath") as String?
												 ;
												 val checkedImgPath = options.get("checkedImgPath") as String?
												 ;
												 val checkBoxHidden = options.get("checkBoxHidden") as Boolean?
												 ;
												 val checkboxWidth = options.get("checkboxWidth") as Number?
												 ;
												 val checkboxHeight = options.get("checkboxHeight") as Number?
												 ;
												 val checkboxMarginLeft = options.get("checkboxMarginLeft") as Number?
												 ;
												 val checkboxMarginRigth = options.get("checkboxMarginRigth") as Number?
												 ;
												 val checkboxMarginTop = options.get("checkboxMarginTop") as Number?
												 ;
												 val checkboxMarginBottom = options.get("checkboxMarginBottom") as Number?
												 ;
												 val checkboxOffsetX = options.get("checkboxOffsetX") as Number?
												 ;
												 val checkboxOffsetY = options.get("checkboxOffsetY") as Number?
												 ;
												 val privacyOffsetY = options.get("privacyOffsetY") as Number?
												 ;
												 val privacyOffsetBottomY = options.get("privacyOffsetBottomY") as Number?
												 ;
												 val privacyOffsetX = options.get("privacyOffsetX") as Number?
												 ;
												 val isPrivacyTextBold = options.get("isPrivacyTextBold") as Boolean?
												 ;
												 val privacyOffsetGravityLeft = options.get("privacyOffsetGravityLeft") as Boolean?
												 ;
												 val privacyGravityHorizontalCenter = options.get("privacyGravityHorizontalCenter") as Boolean?
												 ;
												 val operatorPrivacyAtLast = options.get("operatorPrivacyAtLast") as Boolean?
												 ;
												 val privacyActivityEnabled = options.get("privacyActivityEnabled") as Boolean?
												 ;
												 val privacyNameUnderline = options.get("privacyNameUnderline") as Boolean?
												 ;
												 val privacyToastHidden = options.get("privacyToastHidden") as Boolean?
												 ;
												 val privacyBaseColor = options.get("privacyBaseColor") as String?
												 ;
												 val privacyNameColor = options.get("privacyNameColor") as String?
												 ;
												 val textLineSpacingMult = options.get("textLineSpacingMult") as Number?
												 ;
												 val textLineSpacingAdd = options.get("textLineSpacingAdd") as Number?
												 ;
												 val privacySmhHidden = options.get("privacySmhHidden") as Boolean?
												 ;
												 val toastText = options.get("toastText") as String?
												 ;
												 val privacyText: PrivacyTextItem?;
												 if (options.hasOwnProperty("privacyText") && options.get("privacyText") != null) {
												 privacyText = UniUTSMethodRegister.createUTSPrivacyTextItem(options.get("privacyText") as UTSJSONObject);
												 } else {  privacyText = null  };
												 // morePrivacy is cast to UTSArray<Any>? and passed
												 // on without any per-element conversion.
												 val morePrivacy = options.get("morePrivacy") as UTSArray<Any>?
												 ;
												 // The positional order must mirror the PrivacyItem
												 // constructor. Many neighbouring parameters share a
												 // type, so a swap would compile without any warning.
												 return PrivacyItem(privacyWidth, privacyState, privacyTextSize, uncheckedImgPath, checkedImgPath, checkBoxHidden,				checkboxWidth, checkboxHeight, checkboxMarginLeft, checkboxMarginRigth, checkboxMarginTop, checkboxMarginBottom,				checkboxOffsetX, checkboxOffsetY, privacyOffsetY, privacyOffsetBottomY, privacyOffsetX, isPrivacyTextBold, privacyOffsetGravityLeft,				privacyGravityHorizontalCenter, operatorPrivacyAtLast, privacyActivityEnabled, privacyNameUnderline, privacyToastHidden,				privacyBaseColor, privacyNameColor, textLineSpacingMult, textLineSpacingAdd, privacySmhHidden, toastText, privacyText,				morePrivacy);
												 }
													/**
													 * All three text parts are optional strings. An
													 * empty object gives a PrivacyTextItem whose three
													 * fields are all null.
													 */
													fun createUTSPrivacyTextItem(options: UTSJSONObject): PrivacyTextItem {
												 return PrivacyTextItem(options.get("privacyTextHead") as String?, options.get("privacyTextFirst") as String?, options.get("privacyTextEnd") as String?);
												 }
													/**
													 * All slogan fields are optional and are read in
													 * constructor order.
													 */
													fun createUTSSLoganItem(options: UTSJSONObject): SLoganItem {
												 return SLoganItem(options.get("sloganOffsetY") as Number?, options.get("sloganOffsetBottomY") as Number?, options.get("sloganOffsetX") as Number?, options.get("sloganTextColor") as String?, options.get("isSloganTextBold") as Boolean?, options.get("sloganTextSize") as Number?, options.get("sloganHidden") as Boolean?);
												 }
													/**
													 * All twelve keys are required as non-null strings,
													 * so a missing key throws at its own line. For
													 * example, an object lacking operatorUrl passes the
													 * first eleven casts and fails on the last one.
													 */
													fun createUTSShanYanAgreementConfirm(options: UTSJSONObject): ShanYanAgreementConfirm {
												 val title = options.get("title") as String
												 ;
												 val message = options.get("message") as String
												 ;
												 val rejectText = options.get("rejectText") as String
												 ;
												 val acceptText = options.get("acceptText") as String
												 ;
												 val policyIntro = options.get("policyIntro") as String
												 ;
												 val policyJoin = options.get("policyJoin") as String
												 ;
												 val serviceTitle = options.get("serviceTitle") as String
												 ;
												 val serviceUrl = options.get("serviceUrl") as String
												 ;
												 val privacyTitle = options.get("privacyTitle") as String
												 ;
												 val privacyUrl = options.get("privacyUrl") as String
												 ;
												 val operatorTitle = options.get("operatorTitle") as String
												 ;
												 val operatorUrl = options.get("operatorUrl") as String
												 ;
												 return ShanYanAgreementConfirm(title, message, rejectText, acceptText, policyIntro, policyJoin, serviceTitle, serviceUrl, privacyTitle, privacyUrl, operatorTitle, operatorUrl);
												 }
													/**
													 * This is the root of the configuration tree; the
													 * bridge reaches it for method id 10. It builds
													 * every platform section that is present, whatever
													 * platform is running. For example, { iOSConfig:
													 * {...} } on its own gives androidConfig,
													 * harmonyConfig and agreementConfirm all null.
													 */
													fun createUTSShanYanUIConfigure(options: UTSJSONObject): ShanYanUIConfigure {
												 val androidConfig: AuthAndroidUIConfigure?;
												 if (options.hasOwnProperty("androidConfig") && options.get("androidConfig") != null) {
												 androidConfig = UniUTSMethodRegister.createUTSAuthAndroidUIConfigure(options.get("androidConfig") as UTSJSONObject);
												 } else {  androidConfig = null  };
												 val iOSConfig: AuthIOSUIConfigure?;
												 if (options.hasOwnProperty("iOSConfig") && options.get("iOSConfig") != null) {
												 iOSConfig = UniUTSMethodRegister.createUTSAuthIOSUIConfigure(options.get("iOSConfig") as UTSJSONObject);
												 } else {  iOSConfig = null  };
												 val harmonyConfig: AuthHarmonyUIConfigure?;
												 if (options.hasOwnProperty("harmonyConfig") && options.get("harmonyConfig") != null) {
												 harmonyConfig = UniUTSMethodRegister.createUTSAuthHarmonyUIConfigure(options.get("harmonyConfig") as UTSJSONObject);
												 } else {  harmonyConfig = null  };
												 val agreementConfirm: ShanYanAgreementConfirm?;
												 if (options.hasOwnProperty("agreementConfirm") && options.get("agreementConfirm") != null) {
												 // When agreementConfirm is present, every one of its
												 // twelve string keys must be set, or the whole
												 // ShanYanUIConfigure conversion throws.
												 agreementConfirm = UniUTSMethodRegister.createUTSShanYanAgreementConfirm(options.get("agreementConfirm") as UTSJSONObject);
												 } else {  agreementConfirm = null  };
												 return ShanYanUIConfigure(androidConfig, iOSConfig, harmonyConfig, agreementConfirm);
												 }
													/**
													 * Six optional status-bar fields. The
													 * privacy-prefixed keys are separate values with the
													 * same types as their plain counterparts.
													 */
													fun createUTSStatusBarItem(options: UTSJSONObject): StatusBarItem {
												 return StatusBarItem(options.get("statusBarColor") as String?, options.get("privacyStatusBarColor") as String?, options.get("isLightColor") as Boolean?, options.get("isPrivacyLightColor") as Boolean?, options.get("isStatusBarHidden") as Boolean?, options.get("isPrivacyStatusBarHidden") as Boolean?);
												 }
													/**
													 * Five optional Boolean? flags. Any present value
													 * that is not a Boolean throws ClassCastException.
													 */
													fun createUTSSystemNavBarItem(options: UTSJSONObject): SystemNavBarItem {
												 return SystemNavBarItem(options.get("isVirtualKeyTransparent") as Boolean?, options.get("isPrivacyVirtualKeyTransparent") as Boolean?, options.get("isFullScreen") as Boolean?, options.get("isPrivacyFullScreen") as Boolean?, options.get("isBackPressedAvailable") as Boolean?);
												 }
													/**
													 * Builds one widget. type is the only required key,
													 * and it must be a non-null String. The callback,
													 * when present, is adapted from a UTSCallback into a
													 * Kotlin function.
													 */
													fun createUTSWidgetItem(options: UTSJSONObject): WidgetItem {
												 val scaleType = options.get("scaleType") as Number?
												 ;
												 val cornerRadius = options.get("cornerRadius") as Number?
												 ;
												 val widgetId = options.get("widgetId") as Number?
												 ;
												 val type = options.get("type") as String
												 ;
												 val width = options.get("width") as Number?
												 ;
												 val height = options.get("height") as Number?
												 ;
												 val leftOffsetX = options.get("leftOffsetX") as Number?
												 ;
												 val topOffsetY = options.get("topOffsetY") as Number?
												 ;
												 val rightOffsetX = options.get("rightOffsetX") as Number?
												 ;
												 val bottomOffsetY = options.get("bottomOffsetY") as Number?
												 ;
												 val textContent = options.get("textContent") as String?
												 ;
												 val textFont = options.get("textFont") as Number?
												 ;
												 val textColor = options.get("textColor") as String?
												 ;
												 val backgroundColor = options.get("backgroundColor") as String?
												 ;
												 val backgroundImgPath = options.get("backgroundImgPath") as String?
												 ;
												 val isFinish = options.get("isFinish") as Boolean?
												 ;
												 // Starts as null and stays null when the callback
												 // key is absent or null, so WidgetItem then receives
												 // null rather than a function that does nothing.
												 var callback: (() -> Unit)? = null;
												 // The value is cast to UTSCallback inside the block,
												 // so a non-null value of any other type throws here.
												 if (options.hasOwnProperty("callback") && options.get("callback") != null) {
												 // Reuse the native wrapper cached on the JS callback, creating it on first use
												 callback = {
												 var fnJS = (options.get("callback") as UTSCallback).fnJS as    (() -> Unit)?
												 if (fnJS == null) {
												 // The new lambda reads options.get("callback") again
												 // each time it is invoked and calls invoke() with no
												 // arguments. Storing it in fnJS means every later
												 // WidgetItem built from the same UTSCallback object
												 // receives this same lambda instance.
												 fnJS = {
												 (options.get("callback") as UTSCallback).invoke()
												 }
												 (options.get("callback") as UTSCallback).fnJS = fnJS
												 }
												 fnJS
												 }()
												 };
												 val borderColor = options.get("borderColor") as String?
												 ;
												 val borderWidth = options.get("borderWidth") as Number?
												 ;
												 val centerX = options.get("centerX") as Number?
												 ;
												 val centerY = options.get("centerY") as Number?
												 ;
												 // callback is passed between isFinish and
												 // borderColor, matching the constructor's parameter
												 // order.
												 return WidgetItem(scaleType, cornerRadius, widgetId, type, width, height, leftOffsetX, topOffsetY, rightOffsetX, bottomOffsetY, textContent, textFont, textColor, backgroundColor, backgroundImgPath, isFinish, callback, borderColor, borderWidth, centerX, centerY);
												 }

		// Dispatches calls from JS to ShanYanSDKModule by method id; args[0] is the module instance
		fun registerUTSMethod(){
			// The handler receives a numeric methodId and the raw argument array. The ids are
			// tested in sequence, and each matching branch either returns or throws, so at most
			// one branch runs per call.
			UTSBridge.registerUTSMethod("cl-shanyan") {
					methodId: Number,
					args: Array<out Any?>
				->
				if (numberEquals(methodId, 0)) {
					// No instance exists yet, so args holds only JS arguments and must be empty.
					// For that reason this error reports args.size as it is, with no subtraction.
					if (args.size == 0) {
						// The new module instance is registered with the bridge, and the
						// registration result is what this call returns.
						return@registerUTSMethod UTSBridge.registerJavaScriptClassInstance(ShanYanSDKModule())
					}
					throw UTSError("ShanYanSDKModule.constructor parameters length error, got ${args.size} parameters")
				}
				if (numberEquals(methodId, 1)) {
					// A size of two means the instance plus one callback. The callback is wrapped
					// before setCallEventUIBlock runs.
					if (args.size == 2) {
						// The block is invoked immediately and yields a (Number) -> Unit. It
						// reuses the wrapper cached on the UTSCallback when one exists; otherwise
						// it creates and caches one that forwards eventType to invoke.
						return@registerUTSMethod (args[0] as ShanYanSDKModule).setCallEventUIBlock({
							var fnJS = (args[1] as UTSCallback).fnJS as    ((eventType: Number) -> Unit)?
							if (fnJS == null) {
								fnJS = { eventType: Number ->
									(args[1] as UTSCallback).invoke(eventType)
								}
								(args[1] as UTSCallback).fnJS = fnJS
							}
							// Returning the cached function means repeated registrations with the
							// same UTSCallback hand the module the same Kotlin instance each time.
							fnJS
						}())
					}
					// args.size - 1 leaves the instance out of the count. Calling
					// setCallEventUIBlock with no JS argument gives args.size 1 and reports "got 0
					// parameters".
					throw UTSError("ShanYanSDKModule.setCallEventUIBlock parameters length error, got ${args.size - 1} parameters")
				}
				if (numberEquals(methodId, 2)) {
					if (args.size == 2) {
						// args[1] must be a Boolean. A number or string throws ClassCastException
						// before setDebug runs.
						return@registerUTSMethod (args[0] as ShanYanSDKModule).setDebug((args[1] as Boolean))
					}
					throw UTSError("ShanYanSDKModule.setDebug parameters length error, got ${args.size - 1} parameters")
				}
				if (numberEquals(methodId, 3)) {
					if (args.size == 2) {
						// This branch has the same shape as setDebug: the instance plus one
						// Boolean, which is cast before the module method is called.
						return@registerUTSMethod (args[0] as ShanYanSDKModule).setAndroidDetailDebug((args[1] as Boolean))
					}
					throw UTSError("ShanYanSDKModule.setAndroidDetailDebug parameters length error, got ${args.size - 1} parameters")
				}
				if (numberEquals(methodId, 4)) {
					if (args.size == 2) {
						// The timeout arrives as an unconverted Number, so any numeric type is
						// accepted and passed on.
						return@registerUTSMethod (args[0] as ShanYanSDKModule).setTimeOutForPreLogin((args[1] as Number))
					}
					throw UTSError("ShanYanSDKModule.setTimeOutForPreLogin parameters length error, got ${args.size - 1} parameters")
				}
				if (numberEquals(methodId, 5)) {
					// Only the instance is expected. One extra JS argument makes args.size 2, and
					// the call fails with "got 1 parameters".
					if (args.size == 1) {
						return@registerUTSMethod (args[0] as ShanYanSDKModule).finishAuthActivity()
					}
					throw UTSError("ShanYanSDKModule.finishAuthActivity parameters length error, got ${args.size - 1} parameters")
				}
				if (numberEquals(methodId, 6)) {
					if (args.size == 1) {
						// This branch also takes no JS arguments. Its result is returned directly
						// to the bridge.
						return@registerUTSMethod (args[0] as ShanYanSDKModule).clearScripCache()
					}
					throw UTSError("ShanYanSDKModule.clearScripCache parameters length error, got ${args.size - 1} parameters")
				}
				if (numberEquals(methodId, 7)) {
					if (args.size == 2) {
						// The toast text must be a String. A null in args[1] fails the non-null
						// cast.
						return@registerUTSMethod (args[0] as ShanYanSDKModule).showShanYanNativeToast((args[1] as String))
					}
					throw UTSError("ShanYanSDKModule.showShanYanNativeToast parameters length error, got ${args.size - 1} parameters")
				}
				if (numberEquals(methodId, 8)) {
					// Three slots: the instance, the app id as a String, and a callback that
					// receives CLResultResponse.
					if (args.size == 3) {
						// The app id is cast first and the callback wrapped second, because Kotlin
						// evaluates arguments left to right. A non-string id therefore throws
						// before any wrapper is cached.
						return@registerUTSMethod (args[0] as ShanYanSDKModule).initWithAppId((args[1] as String), {
							var fnJS = (args[2] as UTSCallback).fnJS as    ((result: CLResultResponse) -> Unit)?
							if (fnJS == null) {
								fnJS = { result: CLResultResponse ->
									(args[2] as UTSCallback).invoke(result)
								}
								(args[2] as UTSCallback).fnJS = fnJS
							}
							fnJS
						}())
					}
					throw UTSError("ShanYanSDKModule.initWithAppId parameters length error, got ${args.size - 1} parameters")
				}
				if (numberEquals(methodId, 9)) {
					if (args.size == 2) {
						// The single callback is wrapped in the same cache-on-first-use way and
						// forwards each CLResultResponse to the JS function.
						return@registerUTSMethod (args[0] as ShanYanSDKModule).getPhoneInfo({
							var fnJS = (args[1] as UTSCallback).fnJS as    ((result: CLResultResponse) -> Unit)?
							if (fnJS == null) {
								fnJS = { result: CLResultResponse ->
									(args[1] as UTSCallback).invoke(result)
								}
								(args[1] as UTSCallback).fnJS = fnJS
							}
							fnJS
						}())
					}
					throw UTSError("ShanYanSDKModule.getPhoneInfo parameters length error, got ${args.size - 1} parameters")
				}
				if (numberEquals(methodId, 10)) {
					// Four slots: the instance, the configuration JSON, and then two separate
					// callbacks. Each callback is wrapped and cached on its own UTSCallback.
					if (args.size == 4) {
						// The whole configuration tree is converted before the module method runs.
						// A malformed config throws here, and because of left-to-right evaluation,
						// neither callback is wrapped in that case.
						return@registerUTSMethod (args[0] as ShanYanSDKModule).quickAuthLoginWithConfigure(UniUTSMethodRegister.createUTSShanYanUIConfigure(args[1] as UTSJSONObject), {
							var fnJS = (args[2] as UTSCallback).fnJS as    ((result: CLResultResponse) -> Unit)?
							if (fnJS == null) {
								fnJS = { result: CLResultResponse ->
									(args[2] as UTSCallback).invoke(result)
								}
								(args[2] as UTSCallback).fnJS = fnJS
							}
							fnJS
						}(), {
							// The second callback, args[3], is wrapped independently of args[2],
							// so each keeps its own cached fnJS.
							var fnJS = (args[3] as UTSCallback).fnJS as    ((result: CLResultResponse) -> Unit)?
							if (fnJS == null) {
								fnJS = { result: CLResultResponse ->
									(args[3] as UTSCallback).invoke(result)
								}
								(args[3] as UTSCallback).fnJS = fnJS
							}
							fnJS
						}())
					}
					throw UTSError("ShanYanSDKModule.quickAuthLoginWithConfigure parameters length error, got ${args.size - 1} parameters")
				}
				if (numberEquals(methodId, 11)) {
					if (args.size == 2) {
						// This branch uses the same wrapping as getPhoneInfo: the instance plus
						// one CLResultResponse callback.
						return@registerUTSMethod (args[0] as ShanYanSDKModule).startAuthentication({
							var fnJS = (args[1] as UTSCallback).fnJS as    ((result: CLResultResponse) -> Unit)?
							if (fnJS == null) {
								fnJS = { result: CLResultResponse ->
									(args[1] as UTSCallback).invoke(result)
								}
								(args[1] as UTSCallback).fnJS = fnJS
							}
							fnJS
						}())
					}
					throw UTSError("ShanYanSDKModule.startAuthentication parameters length error, got ${args.size - 1} parameters")
				}
				// Reached only when no id from 0 to 11 matched; an id of 12 or a negative id ends
				// here. toString(10) formats the id in base 10 for the message.
				throw UTSError("methodId ${methodId.toString(10)} not found in module cl-shanyan")
			}
		}
													}
}
