/*
 * Names the source-type string carried by device messages here.
 */
package com.dratanex.device.mqtt.adapter.ugiot.adapter

object UgMqttSourceType {
    const val DEVICE = "dratanex.device"
}
