package com.dratanex.device.mqtt.core

/**
 * MQTT connection lifecycle state.
 */
sealed class MqttConnectionState {

    /** Successfully connected to the broker. */
    object Connected : MqttConnectionState()

    /** Disconnected from the broker. */
    object Disconnected : MqttConnectionState()

    /** Establishing a new connection. */
    object Connecting : MqttConnectionState()

    /** Disconnecting from the broker. */
    object Disconnecting : MqttConnectionState()

    /** Reconnecting to the broker. */
    object Reconnecting : MqttConnectionState()

    /** Connection or internal error. */
    class Error(
        val code: Int,
        val detail: String? = null,
    ) : MqttConnectionState()
}
