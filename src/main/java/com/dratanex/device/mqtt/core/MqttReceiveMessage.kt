/*
 * Carries one inbound message, where the text and raw-byte payloads are both optional, the channel
 * defaults to "default", and extras hold string pairs.
 */
package com.dratanex.device.mqtt.core

data class MqttReceiveMessage(
    val adapterKey: String = "",
    val type: String,
    val topic: String? = null,
    val sourceType: String? = null,
    val sourceId: String? = null,
    val identifier: String? = null,
    val payload: String? = null,
    val payloadBytes: ByteArray? = null,
    val channelType: String = "default",
    val extras: Map<String, String> = emptyMap()
)
