// Stand-in for the uni-app x runtime's JavaScript toString(radix) on any value, as the push helpers
// call it: a number prints in that radix, anything else as its text.
package io.dcloud.uts

fun Any.toString(radix: Number): String = if (this is Number) toString(radix) else toString()
