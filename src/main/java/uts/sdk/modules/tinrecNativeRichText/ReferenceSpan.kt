/*
 * Draws a label as an inline rounded badge, with an optional leading icon, styled from a JSON run
 * whose "badge" object gives the sizes, padding, radius and colors in density-independent units.
 * The constructor resolves the text paint and box dimensions once. getSize reserves the box width
 * plus a margin on each side and raises the line's ascent so the box fits. draw then places the
 * box bottom on the host font's descent line and centers the icon and label inside it.
 */
package uts.sdk.modules.tinrecNativeRichText

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.text.style.ReplacementSpan
import kotlin.math.ceil
import kotlin.math.min

import org.json.JSONObject

internal class ReferenceSpan(
	private val label: String,
	private val run: JSONObject,
	private val density: Float,
	private val icon: Bitmap?
) : ReplacementSpan() {
	/**
	 * Unlike the opt reads below, getJSONObject throws if the run has no "badge" object, so
	 * construction fails for such runs.
	 */
	private val badge = run.getJSONObject("badge")
	private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
		textSize = (run.optDouble("fontSize", 10.0) * density).toFloat()
		color = colorValue(run.optString("color"), Color.GRAY)
		typeface = if (run.optBoolean("bold")) {
			Typeface.create("sans-serif", Typeface.BOLD)
		} else {
			Typeface.create("sans-serif", Typeface.NORMAL)
		}
	}
	private val margin = badge.optDouble("margin", 2.0).toFloat() * density
	/**
	 * The height is floored at 14 before scaling, so a height of 10 at density 2 gives a 28-pixel
	 * box.
	 */
	private val boxHeight = badge.optDouble("height", 16.0).toFloat().coerceAtLeast(14f) * density
	private val iconSize = 10f * density
	private val iconSpace = if (icon == null) 0f else iconSize + 3f * density
	/**
	 * Example at density 1: a 20-pixel label with no icon and padding 2 gives max(16, 24) = 24.
	 */
	private val boxWidth = maxOf(
		badge.optDouble("minWidth", 16.0).toFloat() * density,
		textPaint.measureText(label) + iconSpace + badge.optDouble("padding", 2.0)
			.toFloat() * 2f * density
	)
	private val radius = badge.optDouble("radius", 4.0).toFloat() * density
	private val background = colorValue(badge.optString("background"), Color.TRANSPARENT)
	private val border = colorValue(badge.optString("border"), Color.TRANSPARENT)

	override fun getSize(
		paint: Paint,
		text: CharSequence,
		start: Int,
		end: Int,
		fm: Paint.FontMetricsInt?
	): Int {
		if (fm != null) {
			// Ascent is negative, so taking the min can only make the line taller, enough for a
			// box that ends at the descent.
			fm.ascent = min(fm.ascent, ceil(-boxHeight + paint.fontMetrics.descent).toInt())
			fm.top = min(fm.top, fm.ascent)
		}
		return ceil((boxWidth + margin * 2f).toDouble()).toInt()
	}

	override fun draw(
		canvas: Canvas,
		text: CharSequence,
		start: Int,
		end: Int,
		x: Float,
		top: Int,
		y: Int,
		bottom: Int,
		paint: Paint
	) {
		// The box bottom sits at the baseline plus the host paint's descent, which matches the
		// ascent reserved in getSize.
		val rect = RectF(
			x + margin,
			y - boxHeight + paint.fontMetrics.descent,
			x + margin + boxWidth,
			y + paint.fontMetrics.descent
		)
		val fill = Paint(Paint.ANTI_ALIAS_FLAG)
		if (background != Color.TRANSPARENT) {
			fill.color = background
			fill.style = Paint.Style.FILL
			canvas.drawRoundRect(rect, radius, radius, fill)
		}
		if (border != Color.TRANSPARENT) {
			fill.color = border
			fill.style = Paint.Style.STROKE
			fill.strokeWidth = density
			val strokeRect = RectF(rect)
			// Insetting by half the one-density-pixel stroke keeps the whole border inside the
			// box.
			strokeRect.inset(density / 2f, density / 2f)
			canvas.drawRoundRect(strokeRect, radius, radius, fill)
		}
		val metrics = textPaint.fontMetrics
		val contentWidth = textPaint.measureText(label) + iconSpace
		// The icon and label are centered horizontally as one group.
		var contentX = rect.centerX() - contentWidth / 2f
		if (icon != null) {
			val iconY = rect.centerY() - iconSize / 2f
			fill.isFilterBitmap = true
			// The paint last held the background or border color; the icon is drawn opaque.
			fill.alpha = 255
			canvas.drawBitmap(
				icon,
				null,
				RectF(contentX, iconY, contentX + iconSize, iconY + iconSize),
				fill
			)
			contentX += iconSpace
		}
		// Putting the midpoint of the ascent and descent on the box center centers the glyphs
		// vertically.
		val baseline = rect.centerY() - (metrics.ascent + metrics.descent) / 2f
		canvas.drawText(label, contentX, baseline, textPaint)
	}
}
