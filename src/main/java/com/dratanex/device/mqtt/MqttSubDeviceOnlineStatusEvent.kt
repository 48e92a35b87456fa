/*
 * Carries one sub-device status event under a gateway: the reported state (online may be absent),
 * the reply's success, code and message, an optional device-level result, event metadata, topic
 * and raw payload.
 */
package com.dratanex.device.mqtt

data class MqttSubDeviceOnlineStatusEvent(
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
    val kind: MqttDeviceStatusEventKind,
    val status: String? = null,
    val eventTime: Long? = null,
    val source: String? = null,
    val reasonCode: String? = null,
    val clientIp: String? = null,
    val version: String? = null,
    val method: String? = null,
    val topic: String?,
    val rawPayload: String?
)
