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
        // Topic is passed without the requireTopic check.
        return MqttSendRequest(
            type = type,
            topic = topic,
            payload = payload,
            identifier = identifier,
            flags = flags,
            timeoutMs = timeoutMs,
            channelType = channelType,
            extras = extras
        )
    }

    /**
     * A device message for the session's cloud: a property set or a service call of the
     * dratanex or rtcx adapter; any other cloud publishes on the params topic as [type].
     */
    fun toSendRequest(payload: String, action: MqttDeviceMessageAction, source: MqttMessageSource): MqttSendRequest {
        val cloud = resolveCloudType(source)
        val requestType = when (cloud) {
            "dratanex" -> if (action == MqttDeviceMessageAction.SET_PROPERTY) "dratanex.property.set" else "dratanex.service.call"
            "rtcx" -> if (action == MqttDeviceMessageAction.SET_PROPERTY) "rtcx.properties.set" else "rtcx.service.call"
            else -> type
        }
        return toSendRequest(payload).copy(adapterKey = cloud.orEmpty(), type = requestType)
    }

    /** Device subscribe for dratanex/rtcx; a topic subscribe (topic required) otherwise. */
    fun toSubscribeRequest(source: MqttMessageSource): MqttSendRequest = deviceRequest(source, subscribe = true)

    fun toUnsubscribeRequest(source: MqttMessageSource): MqttSendRequest = deviceRequest(source, subscribe = false)

    private fun deviceRequest(source: MqttMessageSource, subscribe: Boolean): MqttSendRequest {
        val cloud = resolveCloudType(source)
        val requestType = when (cloud) {
            "dratanex" -> if (subscribe) "dratanex.device.subscribe" else "dratanex.device.unsubscribe"
            "rtcx" -> if (subscribe) "rtcx.device.subscribe" else "rtcx.device.unsubscribe"
            else -> if (subscribe) "mqtt.topic.subscribe" else "mqtt.topic.unsubscribe"
        }
        return MqttSendRequest(
            adapterKey = cloud.orEmpty(),
            type = requestType,
            topic = if (cloud == null) requireTopic(requestType) else topic,
            identifier = identifier,
            flags = flags,
            timeoutMs = timeoutMs,
            channelType = channelType,
            extras = extras,
        )
    }
}
