/*
 * Reports the outcome of one topic request, keyed by request ID and code.
 */
package com.dratanex.device.mqtt.core

data class MqttTopicResult(
    val adapterKey: String = "",
    val requestId: Int,
    val code: Int,
    val topic: String?,
    val channelType: String = "default"
)
