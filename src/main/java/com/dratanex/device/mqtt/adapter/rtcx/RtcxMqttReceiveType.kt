/*
 * Holds the type string for device events received from this adapter.
 */
package com.dratanex.device.mqtt.adapter.rtcx

object RtcxMqttReceiveType {

    const val DEVICE_EVENT = "rtcx.device.event"
}
