/*
 * Carries a parsed reply's id, code, optional message and device lists.
 */
package com.dratanex.device.mqtt.adapter.ugiot.adapter

data class UgMqttSubDeviceStatusReply(
    val id: String,
    val code: Int,
    val message: String?,
    val data: UgMqttSubDeviceStatusReplyData
)
