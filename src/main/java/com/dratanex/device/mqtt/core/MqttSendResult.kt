/*
 * Describes the outcome of one send, where requestId, type and code have no defaults; the
 * generated equals compares payloadBytes and detailBytes by array reference, not by content.
 */
package com.dratanex.device.mqtt.core

data class MqttSendResult(
    val adapterKey: String = "",
    val requestId: Int,
    val type: String,
    val code: Int,
    val topic: String? = null,
    val sourceType: String? = null,
    val sourceId: String? = null,
    val identifier: String? = null,
    val payload: String? = null,
    val payloadBytes: ByteArray? = null,
    val detail: String? = null,
    val detailBytes: ByteArray? = null,
    val channelType: String = "default",
    val extras: Map<String, String> = emptyMap(),
)
