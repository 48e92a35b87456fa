/*
 * Holds one sub-device's online state as reported through its gateway, with message id and update
 * time.
 */
package com.dratanex.device.mqtt

data class MqttSubDeviceOnlineStatus(
    val productKey: String,
    val deviceName: String,
    val online: Boolean,
    val messageId: String,
    val updatedAt: Long,
    val gatewayProductKey: String,
    val gatewayDeviceName: String
)
