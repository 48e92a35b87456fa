/*
 * Holds the source type that RtcxMqttRequests sets on every device request.
 */
package com.dratanex.device.mqtt.adapter.rtcx

object RtcxMqttSourceType {

    const val DEVICE = "rtcx.device"
}
