/*
 * Carries one received topic message, tagged with adapter key and channel type.
 */
package com.dratanex.device.mqtt.core

data class MqttTopicMessage(
    val adapterKey: String = "",
    val topic: String,
    val payload: String?,
    val payloadBytes: ByteArray?,
    val channelType: String = "default"
)
