/*
 * Holds the parameters of one send, with the payload as text or raw bytes; only type has no
 * default, so every other field is optional.
 */
package com.dratanex.device.mqtt.core

data class MqttSendRequest(
    val adapterKey: String = "",
    val type: String,
    val topic: String? = null,
    val sourceType: String? = null,
    val sourceId: String? = null,
    val payload: String? = null,
    val payloadBytes: ByteArray? = null,
    val identifier: String? = null,
    val flags: Int = 0,
    val timeoutMs: Int = 0,
    val channelType: String = "default",
    val extras: Map<String, String> = emptyMap(),
)
