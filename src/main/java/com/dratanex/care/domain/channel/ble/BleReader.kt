/*
 * Port for reading one frame that matches a predicate within a timeout.
 */
package com.dratanex.care.domain.channel.ble

/**
 * BLE 读端口：在超时时间内读取一帧满足匹配条件的数据。
 */
interface BleReader {
    suspend fun read(timeoutMs: Long, predicate: (ByteArray) -> Boolean): Result<ByteArray>
}
