/*
 * Port for sending one frame, reporting success or failure as a Result.
 */
package com.dratanex.care.domain.channel.ble

/**
 * BLE 发送端口：发送一帧数据。
 */
interface BleSender {
    suspend fun send(bytes: ByteArray): Result<Unit>
}
