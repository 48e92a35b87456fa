/*
 * Identifies a sub-device by product key and device name, keyed "productKey/deviceName".
 */
package com.dratanex.device.mqtt.adapter.ugiot.adapter

data class UgMqttSubDevice(
    val productKey: String,
    val deviceName: String
) {
    val key: String get() = "$productKey/$deviceName"
}
