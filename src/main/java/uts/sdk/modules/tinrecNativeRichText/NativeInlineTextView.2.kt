package uts.sdk.modules.tinrecNativeRichText

import android.graphics.Color

fun colorValue(value: String, fallback: Int): Int {
	return try {
		var css = value
		if (css.startsWith("#") && css.length == 4) {
			// Expands shorthand like #abc to #aabbcc, the form parseColor accepts.
			css = "#" + css.drop(1).map { "$it$it" }.joinToString("")
		}
		Color.parseColor(css)
	} catch (e: Exception) {
		fallback
	}
}
