/*
 * Kinds of device message: setting a property or calling a service.
 */
package com.dratanex.device.mqtt

/**
 * 设备消息动作类型。
 */
enum class MqttDeviceMessageAction {
    SET_PROPERTY,
    CALL_SERVICE
}
