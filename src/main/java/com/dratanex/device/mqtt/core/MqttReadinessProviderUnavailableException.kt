/*
 * Signals that no readiness provider is available for the given adapter key.
 */
package com.dratanex.device.mqtt.core

class MqttReadinessProviderUnavailableException(
    val adapterKey: String,
) : IllegalStateException("MQTT readiness provider unavailable: adapterKey=$adapterKey")
