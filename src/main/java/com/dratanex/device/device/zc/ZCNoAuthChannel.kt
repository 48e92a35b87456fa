/*
 * A BaseZCBleServer channel that keeps ZCAesAuthStrategy but skips waiting for acknowledgements.
 */
package com.dratanex.device.device.zc

import com.dratanex.care.domain.channel.ble.AuthStrategy
import com.dratanex.care.domain.channel.ble.BleSessionInfo
import com.dratanex.device.auth.zc.ZCAesAuthStrategy
import com.dratanex.device.ble.BleDeviceSession
import kotlin.time.Duration

class ZCNoAuthChannel(sessionScope: BleDeviceSession, config: BleSessionInfo): BaseZCBleServer(sessionScope, config) {
    override val authStrategy: AuthStrategy = ZCAesAuthStrategy()

    /**
     * Ignores both the ack flag and the timeout, so callers never suspend or time out here.
     */
    override suspend fun awaitAck(ack: Boolean, timeout: Duration): Result<Boolean> {
        return kotlin.Result.success(true)
    }
}
