/*
 * Holds one parsed device relation notification, plus the MQTT topic it came from and its raw
 * payload text.
 */
package com.dratanex.device.mqtt.adapter.ugiot.adapter

data class UgMqttDeviceRelationEvent(
    val id: String,
    val version: String,
    val method: String,
    val status: String,
    val eventType: String,
    val productKey: String,
    val deviceName: String,
    val eventTime: Long,
    val reason: String,
    val topic: String,
    val rawPayload: String
)
