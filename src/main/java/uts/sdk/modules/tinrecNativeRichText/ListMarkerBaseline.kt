/*
 * A text span that moves a list marker's baseline so the marker lines up with body text drawn at a
 * different size.
 */
package uts.sdk.modules.tinrecNativeRichText

import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import kotlin.math.roundToInt

internal class ListMarkerBaseline(
  private val bodySize: Float,
  private val bodyHeight: Float,
  private val markerHeight: Float,
  private val solidDot: Boolean
) : MetricAffectingSpan() {
  // Shifts the marker so it sits vertically centred against the body text line.
  private fun apply(paint: TextPaint) {
    val markerMetrics = paint.fontMetrics
    val bodyMetrics = Paint(paint).apply { textSize = bodySize }.fontMetrics
    if (solidDot) {
      val bounds = Rect()
      paint.getTextBounds("●", 0, 1, bounds)
      // A solid dot's real glyph bounds centre is matched to the midpoint of the body font's
      // ascent and descent, rounded to whole pixels.
      val bodyCenter = (bodyMetrics.ascent + bodyMetrics.descent) / 2f
      paint.baselineShift += (bodyCenter - bounds.exactCenterY()).roundToInt()
      return
    }
    // Each top is the font ascent raised by half the gap between its line height and its
    // ascent-to-descent height; the shift is the difference between tops, truncated.
    val bodyTop = bodyMetrics.ascent - (bodyHeight - bodyMetrics.descent + bodyMetrics.ascent) / 2f
    val markerTop = markerMetrics.ascent - (markerHeight - markerMetrics.descent + markerMetrics.ascent) / 2f
    paint.baselineShift += (bodyTop - markerTop).toInt()
  }

  override fun updateDrawState(paint: TextPaint) = apply(paint)

  override fun updateMeasureState(paint: TextPaint) {
    // Solid dots shift only when drawn, leaving measurement unchanged.
    if (!solidDot) apply(paint)
  }
}
