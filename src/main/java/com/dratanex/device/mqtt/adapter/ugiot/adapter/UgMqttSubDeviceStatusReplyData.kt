/*
 * Reply payload splitting sub-devices into success and failure lists, empty by default.
 */
package com.dratanex.device.mqtt.adapter.ugiot.adapter

data class UgMqttSubDeviceStatusReplyData(
    val successList: List<UgMqttSubDevice> = emptyList(),
    val failureList: List<UgMqttSubDeviceFailure> = emptyList(),
)
