package com.dratanex.device.mqtt.adapter.ugiot.adapter

/** Identity of one sub-device. */
data class UgMqttDeviceTarget(
    /** The product key of the sub-device. */
    val productKey: String,
    /** The device name of the sub-device. */
    val deviceName: String,
) {
    /** A stable target identity containing both routing components. */
    val key: String
        get() = "$productKey/$deviceName"
}
