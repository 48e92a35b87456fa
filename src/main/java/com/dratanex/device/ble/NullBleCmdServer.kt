/*
 * A command server that never sends: every frame write fails straight away.
 */
package com.dratanex.device.ble

import com.dratanex.care.domain.channel.ble.AbstractBleCmdServer
import com.dratanex.care.domain.channel.ble.BleSessionInfo
import kotlin.time.Duration

/**
 * 空服务
 */
class NullBleCmdServer protected constructor(device: BleDeviceSession, config: BleSessionInfo) : AbstractBleCmdServer(device, config) {
    /**
     * Ignores frame and timeout and returns a failed Result with UnsupportedOperationException
     * instead of throwing.
     */
    override suspend fun writeFrame(frame: ByteArray, timeout: Duration): Result<ByteArray> =
        Result.failure(UnsupportedOperationException("NullBleCmdServer sends nothing"))
}
