/*
 * Checks a JSON relation notification and maps it into an event, returning null instead of
 * throwing when a field is missing, has the wrong type or does not match. The top-level id,
 * version and method are read first, then the nested params object. Version and method are
 * compared with the fixed values only after every field has been read.
 */
package com.dratanex.device.mqtt.adapter.ugiot.adapter

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject

object UgMqttDeviceRelationNotificationParser {

    private const val VERSION = "1.0"
    private const val METHOD = "status.device.relation.notify"

    fun parse(topic: String, payload: String): UgMqttDeviceRelationEvent? {
        // A parse exception gives null instead of escaping to the flow.
        val json = runCatching { JSON.parseObject(payload) }.getOrNull() ?: return null
        // Only id, productKey and deviceName must be non-blank; the other strings may be empty.
        val id = json.requiredString("id")?.takeIf { it.isNotBlank() } ?: return null
        val version = json.requiredString("version") ?: return null
        val method = json.requiredString("method") ?: return null
        val params = json["params"] as? JSONObject ?: return null
        val status = params.requiredString("status") ?: return null
        val eventType = params.requiredString("eventType") ?: return null
        val productKey = params.requiredString("productKey")?.takeIf { it.isNotBlank() } ?: return null
        val deviceName = params.requiredString("deviceName")?.takeIf { it.isNotBlank() } ?: return null
        val eventTime = params.requiredLong("eventTime") ?: return null
        val reason = params.requiredString("reason") ?: return null

        if (version != VERSION || method != METHOD) return null

        return UgMqttDeviceRelationEvent(
            id = id,
            version = version,
            method = method,
            status = status,
            eventType = eventType,
            productKey = productKey,
            deviceName = deviceName,
            eventTime = eventTime,
            reason = reason,
            topic = topic,
            rawPayload = payload
        )
    }

    /**
     * Only real String values count, so a numeric value such as "id": 5 gives null.
     */
    private fun JSONObject.requiredString(key: String): String? =
        this[key] as? String

    // Accepts only numeric values without a fractional part.
    private fun JSONObject.requiredLong(key: String): Long? {
        val number = this[key] as? Number ?: return null
        val longValue = number.toLong()
        // For example, 1.5 becomes 1, but 1.0 does not equal 1.5, so the result is null.
        return longValue.takeIf { number.toDouble() == it.toDouble() }
    }
}
