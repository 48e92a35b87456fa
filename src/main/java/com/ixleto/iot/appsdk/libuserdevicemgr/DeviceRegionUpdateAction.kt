/*
 * Invoking the action passes its stored device record to UserDeviceMgr so that device's region is
 * refreshed.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo

/**
 * 设备区域刷新
 */
class DeviceRegionUpdateAction(
    private val info: DeviceInfo,
) {
    operator fun invoke() {
        UserDeviceMgr.updateDeviceRegion(info)
    }
}
