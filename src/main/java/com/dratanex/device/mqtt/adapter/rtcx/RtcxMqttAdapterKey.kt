/*
 * Holds the adapter key that RtcxMqttRequests sets on every request it builds.
 */
package com.dratanex.device.mqtt.adapter.rtcx

object RtcxMqttAdapterKey {

    const val RTCX = "rtcx"
}
