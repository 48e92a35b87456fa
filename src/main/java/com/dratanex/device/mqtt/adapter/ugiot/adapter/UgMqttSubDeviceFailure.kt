/*
 * Records one sub-device's failure: product key, device name, code, optional message.
 */
package com.dratanex.device.mqtt.adapter.ugiot.adapter

data class UgMqttSubDeviceFailure(
    val productKey: String,
    val deviceName: String,
    val code: Int,
    val message: String?
)
