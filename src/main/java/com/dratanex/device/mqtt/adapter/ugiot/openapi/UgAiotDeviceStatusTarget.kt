/*
 * Identifies one device by a product key and device name, both required.
 */
package com.dratanex.device.mqtt.adapter.ugiot.openapi

data class UgAiotDeviceStatusTarget(
    val productKey: String,
    val deviceName: String,
)
