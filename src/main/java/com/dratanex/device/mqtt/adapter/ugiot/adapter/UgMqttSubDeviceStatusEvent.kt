/*
 * Holds one status event for a sub-device reached through a gateway: both identities, the reply's
 * outcome and codes, and optional metadata that defaults to null, with kind defaulting to
 * SUB_DEVICE_STATUS.
 */
package com.dratanex.device.mqtt.adapter.ugiot.adapter

data class UgMqttSubDeviceStatusEvent(
    val gatewayProductKey: String,
    val gatewayDeviceName: String,
    val productKey: String,
    val deviceName: String,
    val online: Boolean?,
    val success: Boolean,
    val messageId: String,
    val replyCode: Int,
    val replyMessage: String?,
    val deviceCode: Int? = null,
    val deviceMessage: String? = null,
    val kind: UgMqttDeviceStatusEventKind = UgMqttDeviceStatusEventKind.SUB_DEVICE_STATUS,
    val status: String? = null,
    val eventTime: Long? = null,
    val source: String? = null,
    val reasonCode: String? = null,
    val clientIp: String? = null,
    val version: String? = null,
    val method: String? = null,
    val topic: String? = null,
    val rawPayload: String? = null
) {
    /**
     * Joins productKey and deviceName with a slash, so "pk1" and "dev1" give "pk1/dev1".
     */
    val key: String
        get() = "$productKey/$deviceName"
}
