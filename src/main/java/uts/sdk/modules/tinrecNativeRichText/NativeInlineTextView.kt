/*
 * Turns a JSON document of paragraphs and styled runs into one spanned string shown by an inner
 * TextView, and reports that view's height, taps and link taps through callbacks. update parses on
 * the main thread, builds spans and a separate list of quote and rule decorations, then swaps both
 * in together. The inner view's onDraw reads that decorations list and the InlineCodeBackground
 * spans to paint bars, rules and code backgrounds under the text. The disposed and active flags
 * gate touches, height reports and posted work. lastDocument both skips repeated documents and
 * holds back height reports until a document has been applied.
 */
package uts.sdk.modules.tinrecNativeRichText

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.net.Uri
import android.os.Looper
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.LeadingMarginSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.TabStopSpan
import android.text.style.TypefaceSpan
import android.text.style.UnderlineSpan
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.TextView
import org.json.JSONObject
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

class NativeInlineTextView(context: Context, webSourceIconPath: String) : FrameLayout(context) {
  private val density = resources.displayMetrics.density
  /**
   * Decoded once, on the first badge whose icon is "web-source". A path under /android_asset/ is
   * read from assets, another absolute path from the file system, and anything else as an asset
   * name. Any failure yields null.
   */
  private val webSourceIcon: Bitmap? by lazy {
    try {
      val path = Uri.parse(webSourceIconPath).path ?: ""
      when {
        path.startsWith("/android_asset/") -> context.assets.open(path.removePrefix("/android_asset/")).use { BitmapFactory.decodeStream(it) }
        path.startsWith("/") -> BitmapFactory.decodeFile(path)
        else -> context.assets.open(path).use { BitmapFactory.decodeStream(it) }
      }
    } catch (e: Throwable) { null }
  }
  private var disposed = false
  private var active = true
  /**
   * -1 matches no measured height, so the next measure always reports one.
   */
  private var lastHeight = -1
  /**
   * Empty until a document is applied successfully.
   */
  private var lastDocument = ""
  private var heightCallback: ((Double) -> Unit)? = null
  private var linkCallback: ((String) -> Unit)? = null
  private var tapCallback: (() -> Unit)? = null
  private var errorCallback: ((String) -> Unit)? = null
  /**
   * These touch fields live from ACTION_DOWN to the end of the gesture and are cleared on up,
   * cancel and when inactive.
   */
  private var downHref: String? = null
  private var downX = 0f
  private var downY = 0f
  private var tapCandidate = false
  /**
   * Replaced by update and read on every draw of the inner view.
   */
  internal val decorations = mutableListOf<Decoration>()
  private val inlineCodePath = Path()
  /**
   * Shared: update sets its text size and typeface to read font metrics, and drawing only sets its
   * color.
   */
  private val inlineCodePaint = Paint(Paint.ANTI_ALIAS_FLAG)
  private val content = object : TextView(context) {
    override fun onDraw(canvas: Canvas) {
      val current = layout
      if (current != null) {
        for (item in decorations) {
          val firstLine = current.getLineForOffset(item.start)
          // end is exclusive, so end - 1 is the last character. max keeps a one-character range on
          // its own line.
          val lastLine = current.getLineForOffset(max(item.start, item.end - 1))
          val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = item.borderColor
            strokeWidth = item.borderWidth
          }
          // Quote bar: a rectangle borderWidth wide at the left edge, inset by before at the top
          // and by after at the bottom.
          if (item.quote) canvas.drawRect(0f, current.getLineTop(firstLine) + item.before.toFloat(), item.borderWidth, current.getLineBottom(lastLine) - item.after.toFloat(), paint)
          if (item.rule) {
            // Centers the stroke below the inset. For example, with before 8 px and borderWidth 2
            // px, y is line top + 9.
            val y = current.getLineTop(firstLine) + item.before.toFloat() + item.borderWidth / 2f
            canvas.drawLine(0f, y, width.toFloat(), y, paint)
          }
        }
      }
      // Drawn before super.onDraw so the text paints over the backgrounds.
      if (current != null) drawInlineCodeBackgrounds(canvas, current)
      super.onDraw(canvas)
    }
  }

  // Paints inline code backgrounds clipped per line to the monospace font's ascent/descent.
  private fun drawInlineCodeBackgrounds(canvas: Canvas, layout: Layout) {
    val spanned = layout.text as? Spanned ?: return
    for (span in spanned.getSpans(0, spanned.length, InlineCodeBackground::class.java)) {
      val start = spanned.getSpanStart(span)
      val end = spanned.getSpanEnd(span)
      // The selection path covers the whole span across all its lines. Each pass of the loop below
      // keeps only one line's band.
      layout.getSelectionPath(start, end, inlineCodePath)
      inlineCodePaint.color = span.color
      for (line in layout.getLineForOffset(start)..layout.getLineForOffset(end - 1)) {
        val baseline = layout.getLineBaseline(line)
        val save = canvas.save()
        // ascent is negative. For example, with baseline 40, ascent -15 and descent 4, the band
        // runs from 25 to 44, bounded by the line's top and bottom.
        canvas.clipRect(
          layout.getLineLeft(line),
          max(layout.getLineTop(line).toFloat(), baseline.toFloat() + span.ascent),
          layout.getLineRight(line).toFloat(),
          min(layout.getLineBottom(line).toFloat(), baseline.toFloat() + span.descent),
        )
        canvas.drawPath(inlineCodePath, inlineCodePaint)
        canvas.restoreToCount(save)
      }
    }
  }

  init {
    setBackgroundColor(Color.TRANSPARENT)
    clipChildren = true
    content.setPadding(0, 0, 0, 0)
    // With font padding off, line heights come only from the font and the spans.
    content.includeFontPadding = false
    content.setBackgroundColor(Color.TRANSPARENT)
    addView(content, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    val slop = ViewConfiguration.get(context).scaledTouchSlop
    // Every branch returns false, so the TextView still handles selection and scrolling itself.
    // The listener only observes.
    content.setOnTouchListener { _, event ->
      if (!active || disposed) {
        downHref = null
        tapCandidate = false
        false
      } else when (event.actionMasked) {
        MotionEvent.ACTION_DOWN -> {
          downX = event.x
          downY = event.y
          // A down while text is selected is never a tap and never starts a link.
          val selectionActive = content.hasSelection()
          tapCandidate = !selectionActive
          downHref = if (selectionActive) null else hrefAt(event.x, event.y)
          false
        }
        MotionEvent.ACTION_MOVE -> {
          // Uses Manhattan distance. With slop 24, moving 15 and then 10 gives 25 and cancels the
          // tap.
          if (abs(event.x - downX) + abs(event.y - downY) > slop) tapCandidate = false
          false
        }
        MotionEvent.ACTION_UP -> {
          val href = downHref
          // A tap needs no drift past slop, no selection at release, and a press shorter than the
          // long-press timeout.
          val isTap = tapCandidate &&
            !content.hasSelection() &&
            abs(event.x - downX) + abs(event.y - downY) <= slop &&
            event.eventTime - event.downTime < ViewConfiguration.getLongPressTimeout()
          downHref = null
          tapCandidate = false
          if (isTap) {
            tapCallback?.invoke()
            // tapCallback fires on every tap. The link fires only when the release lands on the
            // same href that was pressed.
            if (href != null && hrefAt(event.x, event.y) == href) linkCallback?.invoke(href)
          }
          false
        }
        else -> {
          downHref = null
          tapCandidate = false
          false
        }
      }
    }
  }

  fun setHeightCallback(callback: (Double) -> Unit) { heightCallback = callback }

  fun setLinkCallback(callback: (String) -> Unit) { linkCallback = callback }

  fun setTapCallback(callback: () -> Unit) { tapCallback = callback }

  fun setErrorCallback(callback: (String) -> Unit) { errorCallback = callback }

  /**
   * Runs at once on the main thread. Otherwise it posts, and the action is dropped if the view is
   * disposed by the time it runs.
   */
  private fun onMain(action: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) action() else post { if (!disposed) action() }
  }

  /**
   * Turning the view back on resets lastHeight, so a height is reported again even if unchanged.
   * Turning it off stops touch handling and height callbacks, including ones already posted.
   */
  fun setActive(value: Boolean) {
    onMain {
      active = value
      if (value) {
        lastHeight = -1
        requestLayout()
      }
    }
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // One frame after attach, selectable content has its current text set again as a spannable
    // buffer. This is skipped if disposed, detached again, or not selectable.
    post {
      if (disposed || !content.isAttachedToWindow || !content.isTextSelectable) return@post
      content.setText(content.text, TextView.BufferType.SPANNABLE)
    }
  }

  fun update(document: String) {
    onMain {
      // A document identical to the last applied one is ignored.
      if (disposed || document == lastDocument) return@onMain
      try {
        val root = JSONObject(document)
        val paragraphs = root.getJSONArray("paragraphs")
        val builder = SpannableStringBuilder()
        // Decorations are gathered apart and replace the shown ones only with the new text.
        val parsedDecorations = mutableListOf<Decoration>()
        for (index in 0 until paragraphs.length()) {
          val paragraph = paragraphs.getJSONObject(index)
          val list = paragraph.optJSONObject("list")
          val codeBlock = paragraph.optBoolean("codeBlock")
          val paragraphStart = builder.length
          val runs = paragraph.getJSONArray("runs")
          for (runIndex in 0 until runs.length()) {
            val run = runs.getJSONObject(runIndex)
            val start = builder.length
            val text = run.optString("text")
            builder.append(text)
            val end = builder.length
            // Empty runs get no spans, so every span below covers at least one character.
            if (end == start) continue
            // Truncated to whole dp, for example 14.7 becomes 14.
            val size = run.optDouble("fontSize", 16.0).toInt()
            builder.setSpan(AbsoluteSizeSpan(size, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(ForegroundColorSpan(colorValue(run.optString("color"), Color.BLACK)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val style = (if (run.optBoolean("bold")) Typeface.BOLD else 0) or (if (run.optBoolean("italic")) Typeface.ITALIC else 0)
            if (run.has("background")) {
              val backgroundColor = colorValue(run.optString("background"), Color.TRANSPARENT)
              // Code-block runs get a plain background span. Inline runs get one limited to the
              // monospace font's ascent and descent at this run's size, for example 14 dp at
              // density 2 measures at 28 px.
              val background = if (codeBlock) BackgroundColorSpan(backgroundColor) else {
                inlineCodePaint.textSize = size * density
                inlineCodePaint.typeface = Typeface.create("monospace", style)
                val metrics = inlineCodePaint.fontMetrics
                InlineCodeBackground(backgroundColor, metrics.ascent, metrics.descent)
              }
              builder.setSpan(background, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            if (style != 0) builder.setSpan(StyleSpan(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (run.optBoolean("strike")) builder.setSpan(StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (run.optBoolean("underline")) builder.setSpan(UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (run.optBoolean("monospace")) builder.setSpan(TypefaceSpan("monospace"), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Only the first run of a list paragraph gets the marker span, and the U+25CF
            // character marks it as a bullet.
            if (runIndex == 0 && list != null) {
              val bodyFontSize = (list.optDouble("bodyFontSize", 16.0) * density).toFloat()
              val lineHeight = (paragraph.optDouble("lineHeight", 26.0) * density).toFloat()
              val markerLineHeight = (list.optDouble("markerLineHeight", 26.0) * density).toFloat()
              val bullet = text == "\u25CF"
              builder.setSpan(ListMarkerBaseline(bodyFontSize, lineHeight, markerLineHeight, bullet), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            if (run.optJSONObject("badge") != null) {
              // A badge with any other icon gets a null icon.
              val icon = if (run.optJSONObject("badge")?.optString("icon") == "web-source") webSourceIcon else null
              builder.setSpan(ReferenceSpan(text, run, density, icon), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            val href = run.optString("href")
            if (href.isNotEmpty()) builder.setSpan(SourceLink(href), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
          }
          // Empty paragraphs still need a character so they get a line of their own.
          if (builder.length == paragraphStart) builder.append("\u200B")
          builder.append('\n')
          val newline = builder.length
          // Rule paragraphs shrink their newline to keep the line minimal.
          if (paragraph.optBoolean("rule")) builder.setSpan(AbsoluteSizeSpan(1, true), newline - 1, newline, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
          // optDouble without a default gives NaN for a missing key, and NaN.toInt() is 0. So
          // missing before, after, indent and marker values become 0.
          val before = (paragraph.optDouble("before") * density).toInt()
          val after = (paragraph.optDouble("after") * density).toInt()
          val lineHeightPx = (paragraph.optDouble("lineHeight", 26.0) * density).toInt()
          builder.setSpan(ParagraphHeight(paragraphStart, newline, lineHeightPx, before, after), paragraphStart, newline, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
          val indentPx = (paragraph.optDouble("indent") * density).toInt()
          val markerWidthPx = ((list?.optDouble("markerWidth") ?: 0.0) * density).toInt()
          val markerInsetPx = ((list?.optDouble("markerInset") ?: 0.0) * density).toInt()
          // The first line starts earlier by the marker width less its inset. For example, indent
          // 24, markerWidth 16 and markerInset 4 at density 1 give a first-line margin of 12, a
          // rest margin of 24 and a tab stop at 12.
          if (indentPx > 0) builder.setSpan(LeadingMarginSpan.Standard(indentPx - markerWidthPx + markerInsetPx, indentPx), paragraphStart, newline, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
          if (markerWidthPx > 0) builder.setSpan(TabStopSpan.Standard(markerWidthPx - markerInsetPx), paragraphStart, newline, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
          if (paragraph.optBoolean("quote") || paragraph.optBoolean("rule")) {
            parsedDecorations.add(
              Decoration(
                paragraphStart,
                newline,
                paragraph.optBoolean("quote"),
                paragraph.optBoolean("rule"),
                before,
                after,
                colorValue(paragraph.optString("borderColor"), Color.LTGRAY),
                (paragraph.optDouble("borderWidth", 1.0) * density).toFloat(),
              ),
            )
          }
        }
        // Removes the final paragraph's newline so no empty line trails the text. The last
        // Decoration's end then equals the text length plus one, and onDraw reads only end - 1.
        if (builder.isNotEmpty()) builder.delete(builder.length - 1, builder.length)
        // The decorations and lastDocument change only after the text is set. A failure leaves all
        // three as they were, and the same document is parsed again if sent again.
        content.setTextIsSelectable(root.optBoolean("selectable"))
        content.text = builder
        decorations.clear()
        decorations.addAll(parsedDecorations)
        lastDocument = document
        requestLayout()
        invalidate()
      } catch (error: Exception) {
        // Any parse or span error yields this fixed message. The previously shown text and its
        // decorations are kept.
        errorCallback?.invoke("Invalid native text document")
      }
    }
  }

  /**
   * Returns the href of the link whose on-line selection bounds contain the point, or null for
   * points outside the text, beyond the line's drawn extent, or on no link.
   */
  private fun hrefAt(x: Float, y: Float): String? {
    val current = content.layout ?: return null
    if (y < 0f || y > content.height) return null
    val line = current.getLineForVertical(y.toInt())
    if (x < current.getLineLeft(line) || x > current.getLineRight(line)) return null
    val spanned = content.text as? Spanned ?: return null
    val lineStart = current.getLineStart(line)
    val lineEnd = current.getLineEnd(line)
    // A link is clipped to this line, and its bounding box on the line is what gets hit-tested.
    for (link in spanned.getSpans(lineStart, lineEnd, SourceLink::class.java)) {
      val start = max(lineStart, spanned.getSpanStart(link))
      val end = min(lineEnd, spanned.getSpanEnd(link))
      if (start >= end) continue
      val path = Path()
      val bounds = RectF()
      current.getSelectionPath(start, end, path)
      path.computeBounds(bounds, true)
      if (bounds.contains(x, y)) return link.href
    }
    return null
  }

  /**
   * The inner view is measured at the exact width with unbounded height, while this view takes the
   * height its parent offers. The content height is reported in dp, rounded up. For example, 301
   * px at density 2.75 gives 109.45 and reports 110.
   */
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val width = MeasureSpec.getSize(widthMeasureSpec)
    content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
    setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec))
    val physicalHeight = content.measuredHeight
    if (physicalHeight != lastHeight && active && !disposed && width > 0 && lastDocument.isNotEmpty()) {
      lastHeight = physicalHeight
      // The report is posted, and dropped if the view becomes inactive or disposed first.
      // lastHeight is already updated by then, which is why setActive resets it.
      post { if (active && !disposed) heightCallback?.invoke(ceil(physicalHeight / density).toDouble()) }
    }
  }

  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    // The inner view keeps its measured height. clipChildren cuts off anything taller than this
    // view.
    content.layout(0, 0, right - left, content.measuredHeight)
  }

  /**
   * Permanent: update and setActive do nothing afterwards, and work still queued through onMain is
   * dropped.
   */
  fun dispose() {
    onMain {
      disposed = true
      heightCallback = null
      linkCallback = null
      tapCallback = null
      errorCallback = null
      content.setOnTouchListener(null)
      content.text = ""
      decorations.clear()
      removeAllViews()
    }
  }

}

/**
 * Only the three-digit #rgb form is expanded, for example "#f0a" becomes "#ff00aa". Anything
 * Color.parseColor rejects returns the fallback.
 */
fun colorValue(value: String, fallback: Int): Int {
	return try {
		var css = value
		if (css.startsWith("#") && css.length == 4) {
			css = "#" + css.drop(1).map { "$it$it" }.joinToString("")
		}
		Color.parseColor(css)
	} catch (e: Exception) {
		fallback
	}
}
