/*
 * Builds a ByteBuffer pool whose capacity is the configured sizing count, then releases that many
 * freshly allocated 16384-byte heap buffers into it before returning.
 */
package app.bufferpool

import app.bitmap.pool.PoolConfig
import java.nio.ByteBuffer

object BufferPoolFactory {

    @JvmStatic
    fun createBufferPool(config: PoolConfig): androidx.core.util.c_2<ByteBuffer> {
        val poolSizing = config.settings.sizing
        val pool = androidx.core.util.d_2<ByteBuffer>(poolSizing.count)
        repeat(poolSizing.count) {
            // 预先放入 16 KB 的缓冲区
            val buffer = ByteBuffer.allocate(16384)
            pool.release(buffer)
        }
        return pool
    }
}
