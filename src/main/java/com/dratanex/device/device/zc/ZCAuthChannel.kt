/*
 * A BaseZCBleServer channel that authenticates with ZCAesAuthStrategy and overrides the request
 * timeout to 60 seconds.
 */
package com.dratanex.device.device.zc

import com.dratanex.care.domain.channel.ble.AuthStrategy
import com.dratanex.care.domain.channel.ble.BleSessionInfo
import com.dratanex.device.auth.zc.ZCAesAuthStrategy
import com.dratanex.device.ble.BleDeviceSession
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

class ZCAuthChannel(
    sessionScope: BleDeviceSession, config: BleSessionInfo,
) : BaseZCBleServer(sessionScope, config) {
    override val authStrategy: AuthStrategy = ZCAesAuthStrategy()
    /**
     * The getter builds the 60-second value on each read instead of storing it.
     */
    override val requestTimeout: Duration
        get() = 60.seconds

}
