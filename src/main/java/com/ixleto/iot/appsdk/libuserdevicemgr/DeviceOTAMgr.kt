/*
 * Wraps the app and device firmware-upgrade endpoints as static one-call helpers. Each one
 * forwards a request object or map to GatewayAPIUtil.authRequest, with the caller's callback
 * wrapped in IoTCallbackWrapper. The check and progress calls pass a response class for the reply,
 * and both confirm calls pass null.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallbackWrapper
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libuserdevicemgr.model.AppOTAReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.AppOTARsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.OTACheckReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.OTACheckRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.OTADeviceReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.OTAProgressRsp

object DeviceOTAMgr {

    /**
     * 固件接口
     *获取App可升级版本信息

     * @param checkReq 参数
     */
    @JvmStatic
    fun checkAppVersion(checkReq: AppOTAReq, iotCallback: IoTCallback) {
        GatewayAPIUtil.authRequest("/client/app/ota/check", checkReq, IoTCallbackWrapper(iotCallback), AppOTARsp::class.java)
    }

    /**
     * 获取升级进度

     * @param checkReq 参数
     */
    @JvmStatic
    fun checkProgress(checkReq: OTADeviceReq, iotCallback: IoTCallback) {
        // Takes the same OTADeviceReq type as the single-device confirmUpgrade, so one request
        // object can serve both calls.
        GatewayAPIUtil.authRequest("/client/living/ota/progress/get", checkReq, IoTCallbackWrapper(iotCallback), OTAProgressRsp::class.java)
    }

    /**
     * 获取设备的可升级固件文件信息

     * @param checkReq 参数
     */
    @JvmStatic
    fun checkVersion(checkReq: OTACheckReq, iotCallback: IoTCallback) {
        GatewayAPIUtil.authRequest("/client/living/ota/firmware/file/get", checkReq, IoTCallbackWrapper(iotCallback), OTACheckRsp::class.java)
    }

    /**
     * 确认升级（实时设备的单个设备确认升级）

     * @param singleConfirmReq 参数
     */
    @JvmStatic
    fun confirmUpgrade(singleConfirmReq: OTADeviceReq, iotCallback: IoTCallback) {
        // Overloads the list form below; this one posts a prepared request object to the
        // single-device confirm path.
        GatewayAPIUtil.authRequest("/client/living/ota/confirm/single", singleConfirmReq, IoTCallbackWrapper(iotCallback), null)
    }

    /**
     * 确认升级

     * @param devices iotId列表
     */
    @JvmStatic
    fun confirmUpgrade(devices: List<String>, iotCallback: IoTCallback) {
        // Each id becomes its own one-key map, so ["a", "b"] is sent as devices = [{iotId: "a"},
        // {iotId: "b"}].
        GatewayAPIUtil.authRequest(
                "/client/living/ota/confirm", mapOf(
                "devices" to devices.map { mapOf("iotId" to it) }
        ), IoTCallbackWrapper(iotCallback), null
        )
    }

}
