/*
 * Channel contract in which write forwards to doWrite, so an implementer supplies doWrite and the
 * incoming stream.
 */
package com.dratanex.care.domain.channel.ble

import kotlinx.coroutines.flow.Flow

/**
 * BLE 通道：写入帧并提供持续接收的数据流。
 */
interface IBleChannel {
    /** 持续接收的数据流。 */
    fun incomingData(): Flow<ByteArray>

    /**
     * Yields the response bytes or a failure; write calls it without passing withoutResponse.
     */
    suspend fun doWrite(bytes: ByteArray, characteristic: Int, timeoutMs: Long): Result<ByteArray>

    /** 默认实现忽略 [withoutResponse]，直接交给 [doWrite]。 */
    suspend fun write(bytes: ByteArray, characteristic: Int, timeoutMs: Long, withoutResponse: Boolean): Result<ByteArray> = doWrite(bytes, characteristic, timeoutMs)
}
