package com.dratanex.device.ble

import com.dratanex.care.domain.channel.ble.AbstractBleCmdServer
import com.dratanex.care.domain.channel.ble.BleSessionInfo

/**
 * 直通模式服务器：仅支持 send，不支持 sendEncryptedRaw，用于 SyncResponse 策略。
 */
class PassThroughBleCmdServer(
    device: BleDeviceSession,
    channelConfig: BleSessionInfo
) : AbstractBleCmdServer(device, channelConfig) {

    override suspend fun send(data: ByteArray, timeoutMs: Long): Result<ByteArray> = runCatching {
        // A missing channel means the session is detached; runCatching returns this as a failure.
        val ch = channel ?: throw IllegalStateException("Channel not attached, session may be disconnected")
        ch.doWrite(data, 0, timeoutMs).getOrThrow()
    }

    /**
     * Always fails without writing, so callers must use send.
     */
    override suspend fun sendEncryptedRaw(data: ByteArray, timeoutMs: Long): Result<ByteArray> {
        return Result.failure(UnsupportedOperationException("PassThroughBleCmdServer does not support sendEncryptedRaw. Use SyncResponse strategy."))
    }
}
