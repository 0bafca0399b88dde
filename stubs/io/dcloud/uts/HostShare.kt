// Stand-in for the uni-app x runtime's String.substring(start), as tinrec-file-export calls it.
// (The two-argument form in Numbers.kt calls itself; this one-argument form takes precedence.)
package io.dcloud.uts

/** JavaScript's substring(start): from start, kept within the string, to the end. */
fun String.substring(start: Number): String = subSequence(start.toInt().coerceIn(0, length), length).toString()
