/*
 * Builds the chart WebView on the container's activity, failing with a UTSError when there is
 * none. It binds the view into the container and sends each height change as a "chartheight"
 * event; load and destroy delegate to the view.
 */
package uts.sdk.modules.tinrecHtmlPreview

import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uniappxv.runtime.UniNativeViewEvent
import io.dcloud.uts.UTSError
import io.dcloud.uts._uO

class HtmlPreviewInstanceImpl(container: UniNativeViewElement) : HtmlPreviewInstance {
  private val view: HtmlChartView
  init { val activity = container.androidActivity ?: throw UTSError("Missing preview activity")
    view = HtmlChartView(activity)
    view.setHeightCallback { height -> container.dispatchEvent(UniNativeViewEvent("chartheight", _uO("height" to height))) }
    container.bindAndroidView(view)
  }
  override fun load(document: String, autoHeight: Boolean) = view.loadPreview(document, autoHeight)
  override fun destroy() = view.dispose()
}
