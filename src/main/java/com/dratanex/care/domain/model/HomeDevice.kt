/*
 * Models the devices shown on the home screen as a sealed hierarchy, each variant wrapping a
 * DeviceInfo2 with a device status and a BLE connection state. By default the base class does not
 * auto-connect over BLE but does request BLE permission. BLEPB610Device turns auto-connect on, and
 * USBPBDevice turns the permission request off. Only RTCXZCDevice carries a share flag, a status
 * timestamp, properties and picture data. The BLE and USB variants default their status to
 * OFFLINE.
 */
package com.dratanex.care.domain.model

import deviceinfo.DeviceInfo2
import com.dratanex.care.domain.enum_.RTCXDeviceStatus

/**
 * T is bounded by DeviceInfo2, and every variant fixes it to DeviceInfo2, so device has the same
 * type in all of them.
 */
sealed class HomeDevice<T : DeviceInfo2> {
    abstract val device: T
    abstract val status: RTCXDeviceStatus

    abstract val bleStatus: BleDeviceConnectState

    open val autoConnectBle: Boolean
        get() = false

    /**
     * 是否需要请求 BLE 权限
     */
    open val requestBlePermission: Boolean
        get() = true

    /**
     * Equality covers all seven constructor fields, so two entries for the same device that differ
     * only in statusTimestamp are not equal.
     */
    data class RTCXZCDevice(
        override val device: DeviceInfo2,
        override val bleStatus: BleDeviceConnectState,
        override val status: RTCXDeviceStatus,
        val isShare: Boolean,
        val statusTimestamp: Long,
        val properties: String,
        val picData: String? = ""
    ) : HomeDevice<DeviceInfo2>(), BaseBean {
        /**
         * Both getters read through to device, so a copy with a new device changes their results.
         */
        fun getDeviceId(): String = device.deviceId
        fun getDeviceName(): String = device.deviceName
    }

    data class BLEZCDevice(
        override val device: DeviceInfo2,
        override val bleStatus: BleDeviceConnectState,
        override val status: RTCXDeviceStatus = RTCXDeviceStatus.OFFLINE,
    ) : HomeDevice<DeviceInfo2>(), BaseBean {
        fun getDeviceId(): String = device.deviceId
        fun getDeviceName(): String = device.deviceName
    }

    data class BLEPB610Device(
        override val device: DeviceInfo2,
        override val bleStatus: BleDeviceConnectState,
        override val status: RTCXDeviceStatus = RTCXDeviceStatus.OFFLINE,
    ) : HomeDevice<DeviceInfo2>(), BaseBean {
        fun getDeviceId(): String = device.deviceId
        fun getDeviceName(): String = device.deviceName

        override val autoConnectBle: Boolean
            get() = true
    }

    data class USBPBDevice(
        override val device: DeviceInfo2,
        override val bleStatus: BleDeviceConnectState,
        override val status: RTCXDeviceStatus = RTCXDeviceStatus.OFFLINE,
    ) : HomeDevice<DeviceInfo2>(), BaseBean {
        fun getDeviceId(): String = device.deviceId
        fun getDeviceName(): String = device.deviceName
        override val requestBlePermission: Boolean
            get() = false
    }
}
