/*
 * Carries a required image URL for a widget image update, with optional success, fail and complete
 * callbacks that default to null.
 */
package uts.sdk.modules.tsDesktop

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class UpdateWidgetImageOptions (
    @JsonNotNull
    var imageUrl: String,
    var success: ((result: UpdateWidgetImageResult) -> Unit)? = null,
    var fail: ((error: DesktopWidgetFail) -> Unit)? = null,
    var complete: ((result: Any) -> Unit)? = null
) : UTSObject()
