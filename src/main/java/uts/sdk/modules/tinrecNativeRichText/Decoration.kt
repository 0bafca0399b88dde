/*
 * Plain value holding a start–end range plus quote, rule, spacing and border settings.
 */
package uts.sdk.modules.tinrecNativeRichText

internal data class Decoration(
  val start: Int,
  val end: Int,
  val quote: Boolean,
  val rule: Boolean,
  val before: Int,
  val after: Int,
  val borderColor: Int,
  val borderWidth: Float
)
