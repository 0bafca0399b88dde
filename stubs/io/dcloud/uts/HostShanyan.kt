// Stand-in for the uni-app x runtime's members that the one-key login module calls: UTSNumber,
// and UTSRegExp with String.replace.
package io.dcloud.uts

object UTSNumber {
    /** JavaScript's Number(text): null for text that is not a number. */
    fun from(text: String?): Number? {
        val trimmed = text?.trim() ?: return null
        if (trimmed.isEmpty()) return 0
        return trimmed.toIntOrNull() ?: trimmed.toDoubleOrNull()
    }
}

class UTSRegExp(pattern: String, val flags: String = "") {
    val regex = Regex(pattern, if (flags.contains("i")) setOf(RegexOption.IGNORE_CASE) else emptySet())
}

/** Replaces the first match, or every match with the "g" flag, as JavaScript does. */
fun String.replace(pattern: UTSRegExp, replacement: String): String =
    if (pattern.flags.contains("g")) pattern.regex.replace(this, replacement) else pattern.regex.replaceFirst(this, replacement)
