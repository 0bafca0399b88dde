/*
 * Marks text as a link that only carries its href, with a no-op click handler and no change to the
 * text's appearance.
 */
package uts.sdk.modules.tinrecNativeRichText

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

internal class SourceLink(val href: String) : ClickableSpan() {
	override fun onClick(widget: View) {}

	override fun updateDrawState(ds: TextPaint) {}
}
