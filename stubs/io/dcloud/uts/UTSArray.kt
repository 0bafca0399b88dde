// Stand-in for the uni-app x runtime's UTSArray: a real list with the JavaScript array members.
package io.dcloud.uts

open class UTSArray<E> : ArrayList<E> {
    constructor() : super()
    constructor(items: Collection<E>) : super(items)

    val length: Number
        get() = size

    fun push(vararg items: E): Number {
        addAll(items)
        return size
    }

    fun shift(): E? = if (isEmpty()) null else removeAt(0)

    override fun toString(): String = JSON.stringify(this)

    companion object {
        fun isArray(value: Any?): Boolean = value is List<*>

        fun <T, R> from(items: Collection<T>, map: (T, Number) -> R): UTSArray<R> = UTSArray(items.mapIndexed { i, it -> map(it, i) })
    }
}

fun <E> _uA(vararg items: E): UTSArray<E> = UTSArray(items.asList())
