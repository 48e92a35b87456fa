/*
 * Sends authenticated gateway requests about a device's cloud storage service: the currently
 * active service by device ID, and the subscription history from a request object. Each call wraps
 * the caller's IoTCallback in an IoTCallbackWrapper and names the response class for the reply.
 */
package com.ixleto.iot.appsdk.libplayback

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallbackWrapper
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libplayback.model.DeviceCurrentServiceRsp
import com.ixleto.iot.appsdk.libplayback.model.DeviceServiceHistoryReq
import com.ixleto.iot.appsdk.libplayback.model.DeviceServiceHistoryRsp

/**
 * @description 云服务管理
 */
object CloudServiceMgr {
    /**
     * 获取当前设备的云存储服务
     * @param iotId 设备ID
     * @param iotCallback 获取结果监听
     */
    fun deviceCurrentService(iotId: String, iotCallback: IoTCallback) {
        // The device ID is the only request parameter, sent under the key iotId.
        val params = mapOf("iotId" to iotId)
        GatewayAPIUtil.authRequest("/client/device/cloudstorage/current/get", params, IoTCallbackWrapper(iotCallback), DeviceCurrentServiceRsp::class.java)
    }

    /**
     * 获取设备历史订购的云服务
     * @param deviceServiceHistoryReq 查询bean
     * @param iotCallback 请求回调
     */
    fun deviceServiceHistory(deviceServiceHistoryReq: DeviceServiceHistoryReq, iotCallback: IoTCallback) {
        // The request object itself is passed as the parameters, not a map.
        GatewayAPIUtil.authRequest("/client/device/cloudstorage/history", deviceServiceHistoryReq, IoTCallbackWrapper(iotCallback), DeviceServiceHistoryRsp::class.java)
    }
}
