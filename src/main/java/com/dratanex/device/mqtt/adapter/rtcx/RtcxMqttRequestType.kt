/*
 * Holds the request type strings; RtcxMqttRequests picks one per operation as the type of the
 * outgoing MqttSendRequest.
 */
package com.dratanex.device.mqtt.adapter.rtcx

object RtcxMqttRequestType {
    const val DEVICE_SUBSCRIBE = "rtcx.device.subscribe"

    const val DEVICE_UNSUBSCRIBE = "rtcx.device.unsubscribe"

    const val GET_PROPERTIES = "rtcx.properties.get"

    const val SET_PROPERTIES = "rtcx.properties.set"

    const val GET_STATUS = "rtcx.status.get"

    const val CALL_SERVICE = "rtcx.service.call"
}
