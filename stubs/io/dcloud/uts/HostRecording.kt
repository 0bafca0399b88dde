// Stand-in for the uni-app x runtime's members that the recording modules call: JavaScript's
// ArrayBuffer, in which the recorded audio reaches the page, and reading an array at a number index.
package io.dcloud.uts

import java.nio.ByteBuffer

/** JavaScript's ArrayBuffer: a fixed run of bytes. */
class ArrayBuffer private constructor(private val bytes: ByteArray) {
    override fun toString(): String = "ArrayBuffer(${bytes.size})"

    /** The buffer's bytes, from the first to the last, for native code to read. */
    fun toByteBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)

    companion object {
        /** Copies the buffer's remaining bytes; the buffer's position stays. */
        fun fromByteBuffer(buffer: ByteBuffer): ArrayBuffer = ArrayBuffer(ByteArray(buffer.remaining()).also { buffer.duplicate().get(it) })
    }
}

/** A JavaScript index is a number of any kind. */
operator fun <E> UTSArray<E>.get(index: Number): E = get(index.toInt())
