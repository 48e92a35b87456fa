/*
 * Fetches details for a batch of devices. It converts each DeviceInfo2 to the SDK's DeviceInfo,
 * logs the request, and suspends until DeviceDetailCallback resumes with the mapped results or a
 * failure.
 */
package com.dratanex.care.repo.remote

import com.ixleto.iot.appsdk.libuserdevicemgr.UserDeviceMgr
import com.dratanex.care.repo.di.RepoSessionScope
import com.dratanex.iot.connect.ui.user.toJsonString
import device.info.DeviceInfo2
import device.mapper.DeviceInfoMapper
import logging.AppLogger
import kotlinx.coroutines.suspendCancellableCoroutine
import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped

/**
 * 设备详情远程数据源
 */
@Scope(RepoSessionScope::class)
@Scoped
class RTCXDeviceDetailRemoteDataSource {

    suspend fun getDeviceDetail(devices: List<DeviceInfo2>): Result<List<DeviceInfo2>> { 
        // If the caller is cancelled, its wait ends. No cancellation handler is registered here,
        // though, so the SDK request itself is never told to stop.
        return suspendCancellableCoroutine { continuation ->
            val mapperList = devices.map {
                DeviceInfoMapper.toDeviceInfo(it)
            }
            AppLogger.log(TAG, "获取设备详情入参: ${mapperList.toJsonString()}")
            UserDeviceMgr.getDeviceDetail(mapperList, DeviceDetailCallback(continuation))
        }
    }

    companion object {
        private const val TAG = "RTCXDeviceDetailRemoteDataSource"
    }
}
