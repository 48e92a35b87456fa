/*
 * Parsed sub-device reply topic; online is true only for the login action.
 */
package com.dratanex.device.mqtt.adapter.ugiot.adapter

data class UgMqttSubDeviceStatusReplyTopic(
    val gatewayProductKey: String,
    val gatewayDeviceName: String,
    val action: String,
) {
    val online: Boolean
        get() = action == UgMqttSubDeviceTopicAction.LOGIN
}
