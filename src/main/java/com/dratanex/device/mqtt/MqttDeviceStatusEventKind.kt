/*
 * Kinds of device status event: device presence or sub-device status.
 */
package com.dratanex.device.mqtt

/**
 * 设备状态事件类型。
 */
enum class MqttDeviceStatusEventKind {
    DEVICE_PRESENCE,
    SUB_DEVICE_STATUS
}
