/*
 * Turns a presence notification JSON payload into a UgMqttDevicePresenceEvent. Device identity
 * comes from the given target, presence fields from the params object, and id, version and method
 * from the root object.
 */
package com.dratanex.device.mqtt.adapter.ugiot.adapter

import com.alibaba.fastjson.JSON
import java.util.Locale

internal object UgMqttDevicePresenceNotifications {

    /**
     * Case and surrounding spaces are ignored, so " online " gives true. SLEEP, UNKNOWN, blank and
     * any other value give null.
     */
    private fun String.toPresenceOnline(): Boolean? {
        return when (trim().uppercase(Locale.ROOT)) {
            "ONLINE" -> true
            "OFFLINE" -> false
            "SLEEP", "UNKNOWN" -> null
            else -> null
        }
    }

    fun parse(
        target: UgMqttDeviceTarget,
        topic: String?,
        payload: String,
    ): UgMqttDevicePresenceEvent {
        val root = JSON.parseObject(payload)
        // Without a params object, status is empty, online is null and the other params fields are
        // null. A missing id becomes an empty messageId.
        val params = root.getJSONObject("params")
        val status = params?.getString("status").orEmpty()
        return UgMqttDevicePresenceEvent(
            productKey = target.productKey,
            deviceName = target.deviceName,
            status = status,
            online = status.toPresenceOnline(),
            eventTime = params?.getLong("eventTime"),
            source = params?.getString("source"),
            reasonCode = params?.getString("reasonCode"),
            clientIp = params?.getString("clientIp"),
            messageId = root.getString("id").orEmpty(),
            version = root.getString("version"),
            method = root.getString("method"),
            topic = topic,
            rawPayload = payload,
        )
    }
}
