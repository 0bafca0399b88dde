// Stand-in for the uni-app x runtime's JavaScript number, string and global helpers that the modules
// call: arithmetic on Number, parseFloat, isNaN, typeof, Date, Map and the string members.
package io.dcloud.uts

private fun integral(n: Number) = n is Int || n is Long || n is Short || n is Byte

private fun number(value: Double, vararg parts: Number): Number =
    if (parts.all { integral(it) } && value % 1.0 == 0.0 && value >= Int.MIN_VALUE && value <= Int.MAX_VALUE) value.toInt() else value

operator fun Number.plus(other: Number): Number = number(toDouble() + other.toDouble(), this, other)
operator fun Number.minus(other: Number): Number = number(toDouble() - other.toDouble(), this, other)
operator fun Number.times(other: Number): Number = number(toDouble() * other.toDouble(), this, other)
operator fun Number.inc(): Number = plus(1)

fun parseFloat(text: String?): Number =
    Regex("^\\s*[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?").find(text ?: "")?.value?.trim()?.toDouble() ?: Double.NaN

fun isNaN(value: Number?): Boolean = value == null || value.toDouble().isNaN()

/** JavaScript's String(number): integral values print without a fraction; null prints "null". */
fun Any?.toString_number_nullable(radix: Number = 10): String = when (this) {
    null -> "null"
    is Number -> toString(radix)
    else -> toString()
}

@JvmName("toStringNumberNullableOf")
fun toString_number_nullable(value: Any?, radix: Number = 10): String = value.toString_number_nullable(radix)

fun String.lastIndexOf(search: String): Number = lastIndexOf(search, ignoreCase = false)
fun String.substring(start: Number, end: Number? = null): String {
    val from = start.toInt().coerceIn(0, length)
    val to = (end?.toInt() ?: length).coerceIn(0, length)
    return subSequence(minOf(from, to), maxOf(from, to)).toString()
}
fun String.toLowerCase(): String = lowercase()
fun String.split(separator: String): UTSArray<String> = UTSArray(split(separator, ignoreCase = false))

object Date {
    fun now(): Number = System.currentTimeMillis()
}

/** JavaScript's Map: built from [key, value] pairs; get answers null for a missing key. */
open class Map<K, V>() : LinkedHashMap<K, V>() {
    constructor(entries: List<List<Any?>>) : this() {
        @Suppress("UNCHECKED_CAST")
        for (entry in entries) put(entry[0] as K, entry[1] as V)
    }

    override fun get(key: K): V? = super.get(key) ?: if (key is Number) entries.firstOrNull { numberEquals(it.key, key) }?.value else null
}
