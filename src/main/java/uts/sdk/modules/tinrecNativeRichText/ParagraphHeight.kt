/*
 * Stretches each line in the range from..until to at least the given height, splitting the extra
 * space above and below the glyphs. It also adds before-spacing on the first line and
 * after-spacing on the last.
 */
package uts.sdk.modules.tinrecNativeRichText

import android.graphics.Paint
import android.text.style.LineHeightSpan

internal class ParagraphHeight(
	private val from: Int,
	private val until: Int,
	private val height: Int,
	private val before: Int,
	private val after: Int
) : LineHeightSpan {
	override fun chooseHeight(
		text: CharSequence,
		start: Int,
		end: Int,
		spanstartv: Int,
		lineHeight: Int,
		fm: Paint.FontMetricsInt
	) {
		// Example: height 40 with ascent -20 and descent 6 gives extra 14, so ascent becomes -27
		// and descent becomes 13; an odd extra puts the spare pixel below.
		val extra = (height - (fm.descent - fm.ascent)).coerceAtLeast(0)
		fm.ascent -= extra / 2
		fm.descent += extra - extra / 2
		if (start <= from) {
			fm.ascent -= before
		}
		if (end >= until) {
			fm.descent += after
		}
		fm.top = fm.ascent
		fm.bottom = fm.descent
	}
}
