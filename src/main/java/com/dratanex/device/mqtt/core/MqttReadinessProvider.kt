/*
 * Declares a suspending wait for readiness, bounded by a timeout, that reports the outcome as a
 * Result.
 */
package com.dratanex.device.mqtt.core

import kotlin.time.Duration

interface MqttReadinessProvider {
    suspend fun awaitReady(timeout: Duration): Result<Unit>
}
