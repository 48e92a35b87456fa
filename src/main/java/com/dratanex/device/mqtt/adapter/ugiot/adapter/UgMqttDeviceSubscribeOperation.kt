package com.dratanex.device.mqtt.adapter.ugiot.adapter

/** Stable subscription operation identifiers. */
object UgMqttDeviceSubscribeOperation {
    /** Subscribe operation. */
    const val SUBSCRIBE = 1

    /** Unsubscribe operation. */
    const val UNSUBSCRIBE = 2
}
