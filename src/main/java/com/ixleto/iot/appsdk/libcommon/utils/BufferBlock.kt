/*
 * Appends bytes into a direct ByteBuffer kept in write mode, where position marks the end of
 * written data. writeBytes grows it by doubling, slice reads a window of written bytes without
 * moving position, compact drops a consumed prefix, clear resets it for reuse, and destroy frees
 * its native memory.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import java.nio.ByteBuffer

class BufferBlock @JvmOverloads constructor(bufSize: Int? = null) {

    /**
     * 128K when bufSize is null; writeBytes swaps in larger buffers when an append would not fit.
     */
    var stashBuffer: ByteBuffer = ByteBuffer.allocateDirect(bufSize ?: DEFAULT_BUFFER_SIZE)

    fun writeBytes(buf: ByteArray) {
        if (buf.size > stashBuffer.remaining()) { // remaining 此缓冲区中剩余的元素数，即 (limit - position)
            var newSize = stashBuffer.position() + buf.size
            // 找到足够大的空间
            var realSize = stashBuffer.capacity()
            // Doubles until the data fits: capacity 128K, position 100K and a 40K write need 140K,
            // so realSize becomes 256K.
            while (realSize < newSize) {
                realSize *= 2
            }
            if (realSize != stashBuffer.capacity()) {
                val newBuffer = ByteBuffer.allocateDirect(realSize)
                if (stashBuffer.limit() > 0) {
                    val dataSize = stashBuffer.position()
                    // rewind moves position to 0 but keeps the limit, so put copies the old buffer
                    // up to its limit and the position is then reset to the written length.
                    stashBuffer.rewind()
                    newBuffer.put(stashBuffer)
                    newBuffer.position(dataSize)
                }

                // Frees the old buffer's native memory through its cleaner field by reflection;
                // any failure is ignored.
                if (stashBuffer.isDirect) {
                    try {
                        val cleanerField = stashBuffer.javaClass.getDeclaredField("cleaner")
                        cleanerField.isAccessible = true

                        val cleaner = cleanerField.get(stashBuffer)
                        val freeMethod = cleaner?.javaClass?.getMethod("clean")
                        freeMethod?.invoke(cleaner)
                    } catch (e: Exception) {
                    }
                }

                stashBuffer = newBuffer
            }
        }

        stashBuffer.put(buf)
    }

    /**
     * Drops the first position written bytes: with 100 bytes written, compact(30) moves bytes
     * 30..99 to the front and leaves position at 70, limit at capacity.
     */
    fun compact(position: Int) {
        stashBuffer.flip()
        stashBuffer.position(position)
        stashBuffer.compact()
    }

    fun slice(index: Int, length: Int): ByteBuffer {
        if (index < 0 || length < 0 || index + length > stashBuffer.position()) {
            val remaining: Int = stashBuffer.position()
            throw IndexOutOfBoundsException(
                ("index="
                        + index + ", length=" + length + ", remaining=" + remaining)
            )
        }
        var buf: ByteBuffer?
        val position = stashBuffer.position()
        val limit = stashBuffer.limit()
        val newIndex = index + length

        try {
            stashBuffer.position(index)
            stashBuffer.limit(newIndex)
            // The slice shares memory with the stash, so later writes or compact change what it
            // reads.
            buf = stashBuffer.slice()
        } finally {
            stashBuffer.limit(limit)
            stashBuffer.position(position)
        }
        return buf!!
    }

    fun position(): Int {
        return stashBuffer.position()
    }

    fun clear() {
        stashBuffer.clear()
    }

    fun destroy() {
        if (stashBuffer.isDirect) {
            try {
                val cleanerField = stashBuffer.javaClass.getDeclaredField("cleaner")
                cleanerField.isAccessible = true

                val cleaner = cleanerField.get(stashBuffer)
                val freeMethod = cleaner?.javaClass?.getMethod("clean")
                freeMethod?.invoke(cleaner)
            } catch (e: Exception) {
            }
        }
        IoTLogger.i(TAG, "destroyed")
    }

    companion object {
        private val TAG = "BufferBlock"
        private val DEFAULT_BUFFER_SIZE = 1024 * 128      // 128K
    }
}
