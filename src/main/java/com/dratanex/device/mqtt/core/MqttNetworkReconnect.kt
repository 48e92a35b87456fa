package com.dratanex.device.mqtt.core

/**
 * Network reconnect configuration.
 */
object MqttNetworkReconnect {
    /** Use SDK default. */
    const val DEFAULT = 0
    /**
     * ENABLED is 2 and DISABLED is 1; both differ from DEFAULT 0.
     */
    const val ENABLED = 1 shl 1
    const val DISABLED = 1 shl 0
}
