/*
 * Holds the receive type string for device messages.
 */
package com.dratanex.device.mqtt.adapter.ugiot.adapter

/** UGIoT 设备消息接收类型常量。 */
object UgMqttReceiveType {
    const val DEVICE_MESSAGE = "dratanex.device.message"
}
