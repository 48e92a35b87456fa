/*
 * Names the four device relation event type strings that an event's eventType field can be
 * compared with.
 */
package com.dratanex.device.mqtt.adapter.ugiot.adapter

object UgMqttDeviceRelationEventType {

    const val DEVICE_BIND = "DEVICE_BIND"
    const val DEVICE_UNBIND = "DEVICE_UNBIND"
    const val DEVICE_SHARE = "DEVICE_SHARE"
    const val DEVICE_UNSHARE = "DEVICE_UNSHARE"
}
