/*
 * Names the request type strings for service calls, property sets, and device subscribe and
 * unsubscribe.
 */
package com.dratanex.device.mqtt.adapter.ugiot.adapter

/** UGIoT 内部请求类型常量。 */
object UgMqttRequestType {
    const val CALL_SERVICE = "dratanex.service.call"
    const val SET_PROPERTY = "dratanex.property.set"
    const val DEVICE_SUBSCRIBE = "dratanex.device.subscribe"
    const val DEVICE_UNSUBSCRIBE = "dratanex.device.unsubscribe"
}
