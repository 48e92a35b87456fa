package com.dratanex.device.ble

import com.dratanex.care.domain.channel.ble.AbstractBleCmdServer
import com.dratanex.care.domain.channel.ble.BleSessionInfo
import kotlin.time.Duration

/**
 * 直通模式服务器：仅支持 send，不支持 sendEncryptedRaw，用于 SyncResponse 策略。
 */
class PassThroughBleCmdServer(
    sessionScope: BleDeviceSession,
    config: BleSessionInfo
) : AbstractBleCmdServer(sessionScope, config) {
    /**
     * Ignores bytes and timeout and returns at once without throwing; frames go out through send.
     */
    override suspend fun writeFrame(bytes: ByteArray, timeout: Duration): Result<ByteArray> {
        return Result.success(ByteArray(0))
    }

    // Writes the frame without waiting for a reply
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
