/*
 * Holds a fill colour with ascent and descent values for an inline code background.
 */
package uts.sdk.modules.tinrecNativeRichText

internal class InlineCodeBackground(
  val color: Int,
  val ascent: Float,
  val descent: Float
)
