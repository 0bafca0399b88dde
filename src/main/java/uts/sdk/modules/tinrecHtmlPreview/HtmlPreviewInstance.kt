/*
 * Script-facing handle for loading a preview document and destroying it.
 */
package uts.sdk.modules.tinrecHtmlPreview

interface HtmlPreviewInstance {
  fun load(document: String, autoHeight: Boolean)
  fun destroy()
}
