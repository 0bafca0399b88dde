// Stand-in for the uni-app x runtime's JavaScript String(value) with a radix on any value, as
// ts-socket reads its values. Its ArrayBuffer lies in HostRecording.kt.
package io.dcloud.uts

/** JavaScript's value.toString(radix): a number in that radix, any other value as its text. */
fun Any.toString(radix: Number): String = if (this is Number) toString(radix) else toString()
