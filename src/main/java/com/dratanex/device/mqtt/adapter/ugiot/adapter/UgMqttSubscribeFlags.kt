/*
 * Single-bit subscription flags combined with or; ALL sets all three, equal to 7.
 */
package com.dratanex.device.mqtt.adapter.ugiot.adapter

object UgMqttSubscribeFlags {
    const val PROPERTY_POST = 1 shl 0
    const val EVENT_POST = 1 shl 1
    const val SERVICE_REPLY = 1 shl 2
    const val ALL = PROPERTY_POST or EVENT_POST or SERVICE_REPLY
}
