package com.dratanex.device.mqtt.adapter.ugiot.adapter

/**
 * Internal provider-status branch.
 */
enum class UgMqttDeviceStatusEventKind {
    /** The message reports whether the selected target is online or offline. */
    DEVICE_PRESENCE,

    /** The message reports sub-device status. */
    SUB_DEVICE_STATUS,
}
