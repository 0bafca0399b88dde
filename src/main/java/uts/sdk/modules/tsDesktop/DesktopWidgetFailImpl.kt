/*
 * Builds a widget error from a code, taking its default message from DesktopWidgetErrors and its
 * subject from UniErrorSubject.
 */
package uts.sdk.modules.tsDesktop

import io.dcloud.uniapp.UniError

open class DesktopWidgetFailImpl : UniError, DesktopWidgetFail {
	constructor(errCode: Number) : super() {
		errSubject = UniErrorSubject
		this.errCode = errCode
		this.errMsg = DesktopWidgetErrors.get(errCode) ?: ""
	}
	override lateinit var errCode: Number
}
