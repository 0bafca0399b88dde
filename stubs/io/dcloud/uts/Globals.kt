// Stand-in for the uni-app x runtime's global functions and types that the modules call:
// UTSError, UTSCallback, console, number comparison and formatting.
package io.dcloud.uts

import android.util.Log

open class UTSError(message: String? = null) : Exception(message)

/** A JavaScript function handed to native code. The host sets what a call does. */
open class UTSCallback(val name: String = "callback", private val onInvoke: (Array<out Any?>) -> Unit = {}) {
    /** The Kotlin wrapper that a dispatcher caches on the callback. */
    var fnJS: Any? = null

    open fun invoke(vararg args: Any?) = onInvoke(args)
}

object console {
    private fun line(args: Array<out Any?>) = args.joinToString(" ") { if (it is String) it else JSON.stringify(it) }

    fun log(vararg args: Any?) { Log.d("console", line(args)) }
    fun info(vararg args: Any?) { Log.i("console", line(args)) }
    fun warn(vararg args: Any?) { Log.w("console", line(args)) }
    fun error(vararg args: Any?) { Log.e("console", line(args)) }
}

/** JavaScript numbers compare by value, whatever their Kotlin type. */
fun numberEquals(a: Any?, b: Any?): Boolean =
    a is Number && b is Number && a.toDouble() == b.toDouble()

/** The same comparison in its member form, a.numberEquals(b). */
fun Number.numberEquals(other: Number): Boolean = numberEquals(this, other)

operator fun Number.compareTo(other: Number): Int = toDouble().compareTo(other.toDouble())

/** JavaScript's Number.toString(radix): integral values print without a fraction. */
fun Number.toString(radix: Number): String {
    val value = toDouble()
    return if (value % 1.0 == 0.0 && !value.isInfinite()) java.lang.Long.toString(value.toLong(), radix.toInt()) else value.toString()
}

/** JavaScript's toString(radix) on any value: a number prints in that radix, anything else as its text. */
fun Any.toString(radix: Number): String = if (this is Number) toString(radix) else toString()
