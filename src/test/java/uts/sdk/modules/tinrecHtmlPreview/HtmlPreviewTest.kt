/*
 * Tests the tinrec-html-preview module, which shows HTML in an HtmlChartView and reports the
 * content's height as "chartheight" events on the native element. Method 0 attaches a preview to
 * the element, and the view is then located in the activity's decor view. Method 1 loads a
 * document. Method 2 unbinds the preview. Heights arrive either through a message port created for
 * an auto-height page or through intercepted tinrec-chart-height: navigations. Only those from the
 * current auto-height page are dispatched.
 */
package uts.sdk.modules.tinrecHtmlPreview

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebMessage
import android.webkit.WebResourceRequest
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uts.UTSError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.Host

@RunWith(RobolectricTestRunner::class)
class HtmlPreviewTest {
    private val host = Host()
    private val heights = ArrayList<Any?>()
    /**
     * Records detail["height"] from each chartheight event.
     */
    private val element = UniNativeViewElement(host.activity).apply { addEventListener("chartheight") { heights += it.detail["height"] } }
    private val preview = host.call("tinrec-html-preview", 0, element) as HtmlPreviewInstance
    /**
     * Method 0 adds the chart view somewhere under the decor view, and chartView finds it by a
     * depth-first search.
     */
    private val view = chartView(host.activity.window.decorView)!!
    private val page = shadowOf(view)

    private fun chartView(view: View): HtmlChartView? =
        view as? HtmlChartView ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { chartView(group.getChildAt(it)) } }

    /** Loads as the host's script does; the WebView finishes loading each page that has a base URL. */
    private fun load(document: String, autoHeight: Boolean) {
        // Set before method 1 runs, so that only auto-height loads fire the page-finished
        // callbacks.
        if (autoHeight) page.performSuccessfulPageLoadClientCallbacks() else page.performNoPageLoadClientCallbacks()
        host.call("tinrec-html-preview", 1, preview, document, autoHeight)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Feeds a main-frame GET straight to the view's WebViewClient and returns whether the client
     * consumed it.
     */
    private fun navigate(url: String) = page.webViewClient.shouldOverrideUrlLoading(view, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    })

    @Test
    fun previewLoadsTheDocumentDispatchesItsHeightAndUnbinds() {
        load("<div style=\"height:480px\"></div>", true)
        assertEquals("<div style=\"height:480px\"></div>", page.lastLoadDataWithBaseURL.data)
        // The page's script reports its height through the channel it was handed.
        val script = page.createdPorts.single()[1]
        for (height in listOf("480", "480", "0", "tall")) script.postMessage(WebMessage(height))
        // Of "480", "480", "0" and "tall", only the first 480 is dispatched; the repeat, the zero
        // and the non-number are dropped.
        assertEquals(listOf<Any?>(480.0), heights)
        host.call("tinrec-html-preview", 2, preview)
        // Unbinding detaches the view and destroys the WebView.
        assertNull(view.parent)
        assertTrue(page.wasDestroyCalled())
    }

    @Test
    fun heightsComeOnlyFromTheCurrentAutoHeightPage() {
        load("<p>one</p>", true)
        // tinrec-chart-height: URLs are consumed and report their height, while about:srcdoc is
        // left to load.
        assertTrue(navigate("tinrec-chart-height:300"))
        assertFalse(navigate("about:srcdoc"))
        val firstScript = page.createdPorts.single()[1]
        load("<p>two</p>", true)
        // Each load gets a fresh base URL, so this second load ends in /2.
        assertEquals("https://tinrec-chart-preview.invalid/2", page.lastLoadDataWithBaseURL.baseUrl)
        // The replaced page's port is ignored, but the new page's 300 is dispatched even though it
        // equals the previous height.
        firstScript.postMessage(WebMessage("200"))
        page.createdPorts[1][1].postMessage(WebMessage("300"))
        load("<p>fixed</p>", false)
        // A fixed-height page's height URL dispatches nothing.
        navigate("tinrec-chart-height:400")
        assertEquals(listOf<Any?>(300.0, 300.0), heights)

        val gone: Activity = Robolectric.buildActivity(Activity::class.java).create().destroy().get()
        // Attaching to an element whose activity is destroyed fails with this message.
        val error = assertThrows(UTSError::class.java) { host.call("tinrec-html-preview", 0, UniNativeViewElement(gone)) }
        assertEquals("Missing preview activity", error.message)
    }
}
