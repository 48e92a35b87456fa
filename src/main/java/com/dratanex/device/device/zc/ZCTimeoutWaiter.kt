/*
 * Contract for suspending until an acknowledgement arrives, waiting ten seconds by default.
 */
package com.dratanex.device.device.zc

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

interface ZCTimeoutWaiter {
    suspend fun awaitAck(ack: Boolean, timeout: Duration = 10.seconds): kotlin.Result<Boolean>
}
