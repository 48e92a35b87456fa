/*
 * Names the three ways a power bank device can be reached.
 */
package com.dratanex.care.domain.constant

enum class PowerBankDeviceAccessChannel {
    /**
     * 蓝牙设备访问通道
     */
    LOCAL_BLE,

    /**
     * USB设备访问通道
     */
    LOCAL_USB,

    /**
     * 云端MQTT设备访问通道
     */
    CLOUD_MQTT
}
