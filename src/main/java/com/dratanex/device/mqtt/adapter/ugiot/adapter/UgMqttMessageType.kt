package com.dratanex.device.mqtt.adapter.ugiot.adapter

/**
 * Stable MQTT wire type identifiers.
 */
object UgMqttMessageType {
    /** A property post message. */
    const val PROPERTY_POST = 1

    /** An event post message. */
    const val EVENT_POST = 2

    /** A raw message. */
    const val RAW = 3

    /** An RTC message. */
    const val RTC = 4
}
