package com.dratanex.device.mqtt.adapter.ugiot.adapter

/**
 * Stable relation status strings.
 */
object UgMqttDeviceRelationStatus {
    /** The relationship is currently bound. */
    const val BOUND = "BOUND"

    /** The relationship has been unbound. */
    const val UNBOUND = "UNBOUND"
}
