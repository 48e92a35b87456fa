/*
 * Invoking the action fills in a device's status from UserDeviceMgr, replacing only an unknown
 * value.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo

/**
 * 修正设备属性：状态未知时重新获取设备状态
 */
class FixedDevicePropertiesDeferredAction(
    private val info: DeviceInfo,
) {
    suspend operator fun invoke() {
        if (info.status == DeviceStatus.UNKNOWN.status) {
            // Mutates the shared DeviceInfo in place; a known status is never refetched.
            info.status = UserDeviceMgr.getDeviceStatus(info.iotId)
        }
    }
}
