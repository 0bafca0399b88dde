/*
 * Holds the image URL and optional callbacks for an imported widget image update, filled by
 * createUTSUpdateImportWidgetImageOptions.
 */
package uts.sdk.modules.tsDesktop

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class UpdateImportWidgetImageOptions(
    @JsonNotNull
    open var imageUrl: String,
    open var success: ((UpdateWidgetImageResult) -> Unit)? = null,
    open var fail: ((DesktopWidgetFail) -> Unit)? = null,
    open var complete: ((Any?) -> Unit)? = null
) : UTSObject()
