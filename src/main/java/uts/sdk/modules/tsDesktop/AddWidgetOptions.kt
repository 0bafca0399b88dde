/*
 * Holds the three optional callbacks that addWidget and addImportWidget invoke when a pin request
 * finishes.
 */
package uts.sdk.modules.tsDesktop

import io.dcloud.uts.UTSObject

open class AddWidgetOptions (
	open var success: ((res: AddWidgetResult) -> Unit)? = null,
	open var fail: ((err: DesktopWidgetFail) -> Unit)? = null,
	open var complete: ((res: Any) -> Unit)? = null
) : UTSObject()
