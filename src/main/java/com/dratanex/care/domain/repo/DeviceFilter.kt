package com.dratanex.care.domain.repo

import device.info.DeviceInfo2

/**
 * 设备过滤器接口
 */
interface DeviceFilter {

    /**
     * Takes a cloud device list and completes with a Result wrapping the kept devices.
     */
    suspend fun getDevices(devices: List<DeviceInfo2>): Result<List<DeviceInfo2>>
}
