/*
 * Holds a set of UI options as a UTSObject whose properties are all nullable and default to null,
 * so a caller sets only the options it needs. Plain flags and paths sit beside nested item objects
 * for each region of the screen.
 */
package uts.sdk.modules.clShanyan

import io.dcloud.uts.UTSObject

/**
 * Every property is open, so a subclass can override any of them, and a null value means that
 * option was left unset.
 */
open class BaseUIConfig (
    open var authFlagSecure: Boolean? = null,
    open var privacyFlagSecure: Boolean? = null,
    open var activityEnterAnim: String? = null,
    open var activityExitAnim: String? = null,
    open var authBGImgPath: String? = null,
    open var authBgGifPath: String? = null,
    open var authBgVideoPath: String? = null,
    open var isFitsSystemWindows: Boolean? = null,
    open var textSizeIsdp: Boolean? = null,
    open var isViewPortEnabled: Boolean? = null,
    open var statusBarConfig: StatusBarItem? = null,
    open var systemNavBarConfig: SystemNavBarItem? = null,
    open var navBarConfig: NavBarItem? = null,
    open var logoConfig: LogoItem? = null,
    open var numberConfig: NumberItem? = null,
    open var sloganConfig: SLoganItem? = null,
    open var loginButtonConfig: LoginButtonItem? = null,
    open var privacyConfig: PrivacyItem? = null,
    open var dialogThemeConfig: DialogThemeItem? = null
) : UTSObject()
