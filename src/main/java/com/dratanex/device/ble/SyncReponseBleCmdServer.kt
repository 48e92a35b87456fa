/*
 * Provides a command server whose frame writes go through its own send call, with the timeout
 * passed as whole milliseconds.
 */
package com.dratanex.device.ble

import com.dratanex.care.domain.channel.ble.AbstractBleCmdServer
import com.dratanex.care.domain.channel.ble.BleSessionInfo
import kotlin.time.Duration

class SyncReponseBleCmdServer(device: BleDeviceSession, config: BleSessionInfo): AbstractBleCmdServer(device, config) {
    override suspend fun send(bytes: ByteArray, timeout: Long): Result<ByteArray> = TODO()

    /**
     * The conversion truncates, so a 1.9 ms timeout reaches send as 1 ms.
     */
    override suspend fun writeFrame(frame: ByteArray, timeout: Duration): Result<ByteArray> = send(frame, timeout.inWholeMilliseconds)
}
