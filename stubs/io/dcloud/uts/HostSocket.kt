// Stand-in for the uni-app x runtime's ArrayBuffer (a block of bytes that native code turns into and
// from a java.nio.ByteBuffer) and for JavaScript's String(value) with a radix on any value.
package io.dcloud.uts

import java.nio.ByteBuffer

class ArrayBuffer private constructor(private val bytes: ByteArray) {
    /** The buffer's bytes, from the first to the last. */
    fun toByteBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)

    companion object {
        /** A copy of the buffer's remaining bytes; the buffer's own position stays where it is. */
        fun fromByteBuffer(buffer: ByteBuffer): ArrayBuffer {
            val copy = ByteArray(buffer.remaining())
            buffer.duplicate().get(copy)
            return ArrayBuffer(copy)
        }
    }
}

/** JavaScript's value.toString(radix): a number in that radix, any other value as its text. */
fun Any.toString(radix: Number): String = if (this is Number) toString(radix) else toString()
