/*
 * Entry point that wraps a native view container in a preview instance.
 */
package uts.sdk.modules.tinrecHtmlPreview

import io.dcloud.uniappxv.runtime.UniNativeViewElement

fun createNativeHtmlPreview(container: UniNativeViewElement): HtmlPreviewInstance = HtmlPreviewInstanceImpl(container)
