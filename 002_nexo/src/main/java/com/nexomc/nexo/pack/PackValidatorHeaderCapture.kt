/*
 * Copies the first size bytes written to it into header and keeps the running count in the shared
 * read counter. Once header is full it throws PackValidator.HeaderRead to stop the stream.
 */
package com.nexomc.nexo.pack

import java.io.OutputStream

import kotlin.jvm.internal.Ref

class PackValidatorHeaderCapture(
    private val size: Int,
    private val read: Ref.IntRef,
    private val header: ByteArray,
) : OutputStream() {
    override fun write(b: Int) {
        write(byteArrayOf(b.toByte()), 0, 1)
    }

    override fun write(b: ByteArray, off: Int, len: Int) {
        // The copy is clamped to the room left, e.g. size 4, read 3 and len 10 copies one byte.
        val length = Math.min(len, size - read.element)
        System.arraycopy(b, off, header, read.element, length)
        read.element += length
        // Abort the stream once the header buffer is full
        if (read.element == size) throw PackValidator.HeaderRead
    }
}
