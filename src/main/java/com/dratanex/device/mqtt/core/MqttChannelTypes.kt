package com.dratanex.device.mqtt.core

/**
 * Channel type constants.
 */
object MqttChannelTypes {
    /** Default channel type. */
    const val DEFAULT: String = "default"
}
