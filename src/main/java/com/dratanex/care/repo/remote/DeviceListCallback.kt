/*
 * Adapts the SDK's generic IoTCallback for a device-list request into a coroutine result. A
 * request failure, or response data that is not a DeviceListResp, resumes the continuation with a
 * failure. A DeviceListResp resumes it with that page's devices and a flag saying whether more
 * pages remain.
 */
package com.dratanex.care.repo.remote

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceListResp
import logging.AppLogger
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class DeviceListCallback(val continuation: CancellableContinuation<Result<Pair<List<DeviceInfo>, Boolean>>>) :
    IoTCallback {
    override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
        continuation.resume(Result.failure(Exception("获取设备列表失败")))
    }

    override fun onResponse(request: IoTRequest, response: IoTResponse) {
        when (val data = response.data) {
            is DeviceListResp -> {
                val list = data.data
                val total = data.total
                // More pages exist while the total is larger than the number of items covered up
                // to this page. For example, total 25 with pageSize 10 gives 25 > 20 (true) at
                // pageNo 2 and 25 > 30 (false) at pageNo 3.
                val hasNextPage = total > data.pageSize * data.pageNo
                AppLogger.log(TAG, "获取设备列表成功: ${list.size}")
                continuation.resume(Result.success(Pair(list, hasNextPage)))
            }

            else -> {
                continuation.resume(Result.failure(Exception("获取设备列表失败")))
            }
        }
    }
    companion object {
        private const val TAG = "RTCXDeviceListRemoteDataSource"
    }
}
