// Stand-in for the uni-app x runtime's numberEquals in its member form, a.numberEquals(b), as the
// ts-vibrate dispatcher calls it.
package io.dcloud.uts

fun Number.numberEquals(other: Number): Boolean = numberEquals(this, other)
