/*
 * Carries one parsed device presence notification and keeps the raw payload beside the extracted
 * fields.
 */
package com.dratanex.device.mqtt.adapter.ugiot.adapter

internal data class UgMqttDevicePresenceEvent(
    val productKey: String,
    val deviceName: String,
    val status: String,
    val online: Boolean?,
    val eventTime: Long?,
    val source: String?,
    val reasonCode: String?,
    val clientIp: String?,
    val messageId: String,
    val version: String?,
    val method: String?,
    val topic: String?,
    val rawPayload: String,
) {
    /**
     * For example, pk1 and dev1 give pk1/dev1.
     */
    val key: String
        get() = "$productKey/$deviceName"
}
