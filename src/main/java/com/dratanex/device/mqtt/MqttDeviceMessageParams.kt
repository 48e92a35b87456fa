package com.dratanex.device.mqtt

import com.dratanex.device.mqtt.core.MqttSendRequest

internal const val MQTT_REQUEST_TYPE_PUBLISH = "mqtt.topic.publish"

data class MqttDeviceMessageParams(
    val type: String = MQTT_REQUEST_TYPE_PUBLISH,
    val topic: String? = null,
    val identifier: String? = null,
    val flags: Int = 0,
    val timeoutMs: Int = 0,
    val channelType: String = "default",
    val extras: Map<String, String> = emptyMap(),
    val cloudType: String? = null,
    val autoSubscribeDevice: Boolean = false
) {
    fun requireTopic(operation: String): String {
        // A blank topic is rejected the same way as null, and the message names the calling
        // operation.
        return topic?.takeIf { it.isNotBlank() }
            ?: throw IllegalArgumentException("MqttDeviceSession topic is required for $operation.")
    }

    fun resolveCloudType(source: MqttMessageSource): String? {
        // An explicit cloudType always wins. Otherwise only "dratanex" and "rtcx" from the source
        // pass through, and any other value gives null.
        return cloudType ?: when (source.cloudType) {
            "dratanex" -> "dratanex"
            "rtcx" -> "rtcx"
            else -> null
        }
    }

    fun toSendRequest(payload: String): MqttSendRequest {
        // replyTopicFilter is always null. Topic is passed without the requireTopic check.
        return MqttSendRequest(
            type = type,
            topic = topic,
            payload = payload,
            replyTopicFilter = null,
            identifier = identifier,
            flags = flags,
            timeoutMs = timeoutMs,
            channelType = channelType,
            extras = extras
        )
    }
}
