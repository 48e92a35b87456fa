/*
 * Ties a readiness provider to an adapter key and version.
 */
package com.dratanex.device.mqtt.core

class ReadinessProviderLease internal constructor(
    internal val adapterKey: String,
    internal val version: Int,
    private val provider: MqttReadinessProvider
) {
    internal fun matches(candidate: MqttReadinessProvider): Boolean {
        // Uses identity (===), not equals, so only this exact instance matches.
        return provider === candidate
    }
}
