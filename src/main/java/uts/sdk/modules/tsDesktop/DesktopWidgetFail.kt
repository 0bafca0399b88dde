/*
 * Error type passed to fail callbacks, with errCode as a writable number.
 */
package uts.sdk.modules.tsDesktop

import io.dcloud.uniapp.IUniError

open interface DesktopWidgetFail : IUniError {
	override var errCode: Number
}
