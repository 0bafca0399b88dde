/*
 * Robolectric tests that drive the rich text module through Host.call with numbered methods: 1
 * builds an inline instance on a native view element, 2 loads a JSON document into it and 4
 * removes it. Every event the element dispatches is recorded as "type detail" in events, so tests
 * check both the order and the payload of height, tap, link and error reports. The rendered result
 * is read back by searching the window's views for the TextView that a NativeInlineTextView holds
 * as its first child.
 */
package uts.sdk.modules.tinrecNativeRichText

import android.app.Activity
import android.graphics.Color
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.LeadingMarginSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uts.JSON
import io.dcloud.uts._uO
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import start.Host

@RunWith(RobolectricTestRunner::class)
class NativeRichTextTest {
    private val host = Host()
    private val events = ArrayList<String>()
    /**
     * Two paragraphs: the first joins "See ", a coloured link "docs", a "code" run with a
     * background and a badge "1", giving offsets 0-4, 4-8, 8-12 and 12-13; the second is indented
     * 24 with a list marker at offset 14, after the newline at 13.
     */
    private val document = """{"paragraphs":[{"runs":[{"text":"See "},{"text":"docs","href":"https://example.com/docs","color":"#06c"},
        {"text":"code","background":"#eee"},{"text":"1","badge":{"icon":"web-source"}}]},
        {"indent":24,"list":{"markerWidth":16,"markerInset":4},"runs":[{"text":"●"},{"text":"\titem"}]}]}"""

    private fun create(activity: Activity = host.activity): InlineTextInstance {
        val element = UniNativeViewElement(activity)
        // Listeners are attached before the instance is created, so the height event raised when
        // the document is first laid out is not missed.
        for (type in listOf("inlineheight", "inlinelink", "inlinetap", "inlineerror")) element.addEventListener(type) { events += "$type ${JSON.stringify(it.detail)}" }
        return host.call("tinrec-native-rich-text", 1, _uO("container" to element)) as InlineTextInstance
    }

    /**
     * Depth-first search that returns the first NativeInlineTextView's child 0 when it is a
     * TextView, or otherwise recurses into the children; it gives null when no such view is left,
     * which the removal check relies on.
     */
    private fun text(view: View = host.activity.window.decorView): TextView? =
        (view as? NativeInlineTextView)?.getChildAt(0) as? TextView ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { text(group.getChildAt(it)) } }

    /**
     * DOWN and UP share one downTime so the view treats them as one gesture; the event time is set
     * 10 ms after it.
     */
    private fun touch(view: View, action: Int, x: Float, y: Float, downTime: Long) =
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 10, action, x, y, 0))

    @Test
    fun documentRendersWithSpansAndReportsHeightAndLinkTaps() {
        assertEquals(true, host.call("tinrec-native-rich-text", 0))
        val inline = create()
        host.call("tinrec-native-rich-text", 2, inline, document)
        // Waits so the document is laid out and has a height before its TextView is read.
        host.waitFor(50)
        val content = text()!!
        val spanned = content.text as Spanned
        assertEquals("See docscode1\n●\titem", spanned.toString())
        assertEquals(Color.rgb(0, 0x66, 0xcc), spanned.getSpans(4, 8, ForegroundColorSpan::class.java).single().foregroundColor)
        assertEquals(1, spanned.getSpans(8, 12, InlineCodeBackground::class.java).size)
        assertEquals(1, spanned.getSpans(12, 13, ReferenceSpan::class.java).size)
        val margin = spanned.getSpans(14, 15, LeadingMarginSpan::class.java).single()
        // The first line starts 12 in and the following lines start 24 in, so the list marker
        // hangs to the left of the wrapped item text.
        assertEquals(listOf(12, 24), listOf(margin.getLeadingMargin(true), margin.getLeadingMargin(false)))
        // Exactly one height event is expected, and its value must equal the laid-out height of
        // the TextView.
        assertEquals(listOf("inlineheight {\"height\":${content.height}}"), events)

        val layout = content.layout
        val x = (layout.getPrimaryHorizontal(4) + layout.getPrimaryHorizontal(8)) / 2
        val y = (layout.getLineTop(0) + layout.getLineBottom(0)) / 2f
        val downTime = SystemClock.uptimeMillis()
        touch(content, MotionEvent.ACTION_DOWN, x, y, downTime)
        touch(content, MotionEvent.ACTION_UP, x, y, downTime)
        // drop(1) skips the height event; the generic tap is reported before the link tap that
        // carries the href.
        assertEquals(listOf("inlinetap {}", "inlinelink {\"href\":\"https://example.com/docs\"}"), events.drop(1))

        host.call("tinrec-native-rich-text", 4, inline)
        assertEquals(null, text())
    }

    @Test
    fun coloursExpandShorthandAndFallBack() {
        // "#abc" is expanded by doubling each digit to aa, bb, cc; a two-digit "#ab" cannot be
        // parsed and returns the given default.
        assertEquals(Color.rgb(0xaa, 0xbb, 0xcc), colorValue("#abc", Color.BLACK))
        assertEquals(Color.RED, colorValue("red", Color.BLACK))
        assertEquals(Color.BLACK, colorValue("#ab", Color.BLACK))
    }

    @Test
    fun badDocumentsAndMissingPagesReportInlineError() {
        val inline = create()
        host.call("tinrec-native-rich-text", 2, inline, document)
        // A paragraph with no runs makes the document invalid: the earlier rendering stays in
        // place and an error event is emitted.
        host.call("tinrec-native-rich-text", 2, inline, "{\"paragraphs\":[{}]}")
        assertEquals("See docscode1\n●\titem", text()!!.text.toString())
        assertEquals("inlineerror {\"message\":\"Invalid native text document\"}", events.last())

        events.clear()
        // The activity is created and then destroyed before loading, so the only event is an error
        // with an empty detail, and no height is reported.
        val gone = create(Robolectric.buildActivity(Activity::class.java).create().destroy().get())
        host.call("tinrec-native-rich-text", 2, gone, document)
        assertEquals(listOf("inlineerror {}"), events)
    }
}
