/*
 * Bridges the device SDK's detail listener to a suspended coroutine. Whichever of onError or
 * onResult the SDK calls resumes the given continuation, either with a failure or with the devices
 * mapped to DeviceInfo2.
 */
package com.dratanex.care.repo.remote

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo
import com.dratanex.iot.connect.ui.user.toJsonString
import device.info.DeviceInfo2
import device.mapper.DeviceInfoMapper
import logging.AppLogger
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class DeviceDetailCallback(val continuation: CancellableContinuation<Result<List<DeviceInfo2>>>) :
    OnResultListener<List<DeviceInfo>> {
    /**
     * The SDK error's message goes only to the log. The failure handed to the caller always
     * carries the same fixed text.
     */
    override fun onError(error: IoTSDKError) {
        AppLogger.log(TAG, "获取设备详情失败: ${error.message}")
        continuation.resume(Result.failure(Exception("获取设备详情失败")))
    }

    /**
     * A null result is treated as an empty list, so the caller gets a success holding an empty
     * list rather than a failure.
     */
    override fun onResult(result: List<DeviceInfo>?) {
        AppLogger.log(TAG, "获取设备详情成功: ${result.orEmpty().toJsonString()}")
        continuation.resume(Result.success(result.orEmpty().map {
            DeviceInfoMapper.toDeviceItem(it)
        }))
    }

    companion object {
        private const val TAG = "RTCXDeviceDetailRemoteDataSource"
    }
}
