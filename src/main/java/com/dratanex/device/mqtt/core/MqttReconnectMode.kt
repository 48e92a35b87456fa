package com.dratanex.device.mqtt.core

/**
 * Reconnect mode.
 */
object MqttReconnectMode {
    /** Use SDK default. */
    const val DEFAULT = 0
    /** No reconnect. */
    const val DISABLED = 1 shl 0
    /** Reconnect indefinitely. */
    const val FOREVER = 2
    /** Reconnect a limited number of times. */
    const val LIMITED = 3
}
