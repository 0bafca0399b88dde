/*
 * Shows an HTML document in a transparent WebView with JavaScript on and file, content and pop-up
 * access off, and reports the rendered page height. With auto-height, each load gets a fresh base
 * URL under the preview origin, numbered by loadRevision. After that page finishes, a message
 * channel is posted to it. Heights then arrive either as port messages or as main-frame
 * navigations to the tinrec-chart-height scheme. The callback gets a height only while the current
 * page is the auto-height one. All loads and disposal run on the main thread.
 */
package uts.sdk.modules.tinrecHtmlPreview

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebMessage
import android.webkit.WebMessagePort
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/** Base origin of auto-height pages; the height message channel is posted only to this origin. */
private const val CHART_PREVIEW_ORIGIN = "https://tinrec-chart-preview.invalid"

class HtmlChartView(context: Context) : WebView(context) {
  private var lastHeight = 0
  private var loadRevision = 0L
  private var chartPageUrl: String? = null
  private var heightCallback: ((Double) -> Unit)? = null
  private var heightPort: WebMessagePort? = null
  private var disposed = false
  init { setBackgroundColor(Color.TRANSPARENT); settings.javaScriptEnabled = true; settings.allowFileAccess = false; settings.allowContentAccess = false; settings.javaScriptCanOpenWindowsAutomatically = false
    webViewClient = object : WebViewClient() {
      override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val uri = request.url
        // Every navigation except about:srcdoc is blocked; a height-scheme navigation has its
        // number read first.
        if (request.isForMainFrame && uri.scheme == "tinrec-chart-height") uri.encodedSchemeSpecificPart.toIntOrNull()?.let { reportHeight(it) }
        return uri.toString() != "about:srcdoc"
      }
      override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = url != "about:srcdoc"
      override fun onPageFinished(view: WebView, url: String) { if (!disposed && url == chartPageUrl && heightPort == null) connectHeightPort(url) }
    }
  }
  fun setHeightCallback(callback: (Double) -> Unit) { heightCallback = callback }
  fun loadPreview(document: String, autoHeight: Boolean) = onMain { if (disposed) return@onMain
    closeHeightPort(); lastHeight = 0
    // The revision makes each auto-height URL unique, so late messages or page-finished events
    // from an earlier load no longer match chartPageUrl.
    val baseUrl = if (autoHeight) "$CHART_PREVIEW_ORIGIN/${++loadRevision}" else null; chartPageUrl = baseUrl
    loadDataWithBaseURL(baseUrl, document, "text/html", "UTF-8", baseUrl)
  }
  private fun connectHeightPort(pageUrl: String) { val channel = createWebMessageChannel(); heightPort = channel[0]
    channel[0].setWebMessageCallback(object : WebMessagePort.WebMessageCallback() {
      override fun onMessage(port: WebMessagePort, message: WebMessage) {
        if (!disposed && chartPageUrl == pageUrl && heightPort != null) message.data?.toIntOrNull()?.let { reportHeight(it) }
      }
    })
    postWebMessage(WebMessage("tinrec:chart-channel", arrayOf(channel[1])), Uri.parse(CHART_PREVIEW_ORIGIN))
  }
  /**
   * Without auto-height, chartPageUrl is null, so every height is dropped; repeated values and
   * values outside 1 to 32768 are dropped too.
   */
  private fun reportHeight(height: Int) { if (chartPageUrl != null && height in 1..32768 && height != lastHeight) { lastHeight = height; heightCallback?.invoke(height.toDouble()) } }
  private fun closeHeightPort() { heightPort?.close(); heightPort = null }
  fun dispose() = onMain { if (disposed) return@onMain; disposed = true; heightCallback = null; chartPageUrl = null; closeHeightPort(); stopLoading(); (parent as? ViewGroup)?.removeView(this); destroy() }
  private fun onMain(action: () -> Unit) { if (Looper.myLooper() == Looper.getMainLooper()) action() else post { action() } }
}
