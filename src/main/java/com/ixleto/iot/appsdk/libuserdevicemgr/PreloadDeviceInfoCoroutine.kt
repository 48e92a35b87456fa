/*
 * Fetches device info by iotId through UserDeviceMgr, returning the passed-in info whenever that
 * lookup yields null.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo

internal class PreloadDeviceInfoCoroutine(
    private val info: DeviceInfo
) {
    suspend operator fun invoke(): DeviceInfo {
        return UserDeviceMgr.getDeviceInfo(info.iotId) ?: info
    }
}
