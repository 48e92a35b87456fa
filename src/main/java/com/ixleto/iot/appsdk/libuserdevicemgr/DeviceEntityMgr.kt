/*
 * Exposes device-entity reads and writes through one DeviceEntityMgrBase built on GatewayAPIUtil
 * with the ThingModel API. It is created lazily on first call and then shared by every caller.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.constants.IoTServerAPI
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceEntityEnum

/** Device entities of the common platform: one shared [DeviceEntityMgrBase] and its cache. */
object DeviceEntityMgr {
    private const val TAG = "DeviceEntityMgr"

    private val base: DeviceEntityMgrBase by lazy { createDefault() }

    /**
     * Builds a new instance each call; only the lazy base is shared.
     */
    fun createDefault(): DeviceEntityMgrBase = DeviceEntityMgrBase(GatewayAPIUtil, IoTServerAPI.ThingModel, TAG)

    fun getDeviceEntities(iotId: String, listener: OnResultListener<JSONObject>?) =
        base.getDeviceEntities(iotId, listener)

    fun getDeviceEntity(iotId: String, entityEnum: DeviceEntityEnum, listener: OnResultListener<String>) =
        base.getDeviceEntity(iotId, entityEnum, listener)

    fun setDeviceEntity(iotId: String, entityEnum: DeviceEntityEnum, value: String, ioTCallback: IoTCallback?) =
        base.setDeviceEntity(iotId, entityEnum, value, ioTCallback)
}
