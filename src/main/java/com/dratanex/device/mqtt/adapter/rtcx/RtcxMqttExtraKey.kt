/*
 * Names the extra-map keys; RtcxMqttRequests fills the product key and device name entries.
 */
package com.dratanex.device.mqtt.adapter.rtcx

object RtcxMqttExtraKey {

    const val PRODUCT_KEY = "productKey"

    const val DEVICE_NAME = "deviceName"

    const val EVENT_TYPE = "eventType"
}
