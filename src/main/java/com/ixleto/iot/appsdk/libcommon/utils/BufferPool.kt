/*
 * Hands out BufferBlocks from a synchronized pool of up to 10; release clears a block and destroys
 * it when SimplePool refuses it.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import androidx.core.util.Pools

/**
 * Buffer pool 最多缓存 10 个 BufferBlock，放不回池中的 buffer 直接销毁。
 */
object BufferPool {
    private val pool = Pools.SimplePool<BufferBlock>(10)

    @JvmStatic
    @Synchronized
    fun acquire(): BufferBlock {
        return pool.acquire() ?: BufferBlock()
    }

    @JvmStatic
    @Synchronized
    fun release(bufferBlock: BufferBlock) {
        bufferBlock.clear()
        if (!pool.release(bufferBlock)) {
            bufferBlock.destroy()
        }
    }
}
