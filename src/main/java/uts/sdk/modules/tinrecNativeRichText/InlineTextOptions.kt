/*
 * Options for createNativeInlineText carrying the native view element that hosts the view.
 */
package uts.sdk.modules.tinrecNativeRichText

import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class InlineTextOptions (
    @JsonNotNull
    var container: UniNativeViewElement
) : UTSObject()
