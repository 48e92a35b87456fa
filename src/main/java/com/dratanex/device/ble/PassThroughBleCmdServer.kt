package com.dratanex.device.ble

import com.dratanex.care.domain.channel.ble.AbstractBleCmdServer

class PassThroughBleCmdServer: AbstractBleCmdServer() {
    /**
     * Ignores bytes and timeout and returns at once without throwing, so send here always yields
     * success.
     */
    override suspend fun writeFrame(bytes: ByteArray, timeout: Long) {
        return
    }

    // Writes the frame without waiting for a reply
    suspend fun send(bytes: ByteArray, timeout: Long): Result<Unit> = runCatching { writeFrame(bytes, timeout) }
}
