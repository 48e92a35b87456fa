/*
 * Wraps a list of remote device info entries, empty by default.
 */
package com.dratanex.care.domain.repo

import com.dratanex.care.domain.model.BaseBean
import device.info.DeviceInfo2

data class RemoteDevicesResult(
    val rtcxIotDevices: List<DeviceInfo2> = emptyList(),
) : BaseBean
