package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallbackWrapper
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GroupListRsp

/**
 * Thin wrappers over the device group endpoints. Each one builds a flat parameter map and sends it
 * with GatewayAPIUtil.authRequest. Results and errors reach the caller only through the wrapped
 * callback.
 */
object DeviceGroupMgr {

    /**
     * 设备分组模块

     * @param groupId 设备组Id
     * 参数groupId 类型long，参数非空校验
     * @param iotIdList 设备Id列表
     * 参数iotIdList 类型List<string>，参数非空校验
     */
    @JvmStatic
    fun groupAddDevice(groupId: kotlin.Long, iotIdList: List<String>, ioTCallback: IoTCallback) {
        val params = mutableMapOf<String, Any>()
        params["groupId"] = groupId
        params["iotIdList"] = iotIdList
        // Passing null as the response class means no typed model is given for this reply. Only
        // groupList passes one.
        GatewayAPIUtil.authRequest("/client/device/group/device/add", params, IoTCallbackWrapper(ioTCallback), null)
    }

    /**
     * 设备分组模块

     * @param name 设备组名称
     * 参数name 类型string，参数非空校验
     * @param iotIdList 设备Id列表
     * 参数iotIdList 类型List<string>
     */
    @JvmStatic
    fun groupCreate(name: String, iotIdList: List<String>?, ioTCallback: IoTCallback) {
        // The map is typed Any? because iotIdList may be null. The key is still added with a null
        // value rather than left out.
        val params = mutableMapOf<String, Any?>()
        params["iotIdList"] = iotIdList
        params["name"] = name
        GatewayAPIUtil.authRequest("/client/device/group/create", params, IoTCallbackWrapper(ioTCallback), null)
    }

    /**
     * 设备分组模块

     * @param groupId 组Id
     * 参数groupId 类型long，参数非空校验
     */
    @JvmStatic
    fun groupDelete(groupId: kotlin.Long, ioTCallback: IoTCallback) {
        val params = mutableMapOf<String, Any>()
        params["groupId"] = groupId
        GatewayAPIUtil.authRequest("/client/device/group/delete", params, IoTCallbackWrapper(ioTCallback), null)
    }

    /**
     * 设备分组模块

     * @param groupId 设备组Id
     * 参数groupId 类型long，参数非空校验
     * @param iotIdList 设备Id列表
     * 参数iotIdList 类型List<string>，参数非空校验
     */
    @JvmStatic
    fun groupDeleteDevice(groupId: kotlin.Long, iotIdList: List<String>, ioTCallback: IoTCallback) {
        val params = mutableMapOf<String, Any>()
        params["groupId"] = groupId
        params["iotIdList"] = iotIdList
        // The body has the same shape as groupAddDevice; only the path differs.
        GatewayAPIUtil.authRequest("/client/device/group/device/delete", params, IoTCallbackWrapper(ioTCallback), null)
    }

    /**
     * 设备分组模块

     * @param pageNo 
     * 参数pageNo 类型int
     * @param pageSize 
     * 参数pageSize 类型int
     */
    @JvmStatic
    fun groupList(pageNo: Int, pageSize: Int, ioTCallback: IoTCallback) {
        val params = mutableMapOf<String, Any>()
        // Paging values are passed through as given, with no range check here.
        params["pageNo"] = pageNo
        params["pageSize"] = pageSize
        GatewayAPIUtil.authRequest("/client/device/group/list", params, IoTCallbackWrapper(ioTCallback), GroupListRsp::class.java)
    }

    /**
     * 设备分组模块

     * @param groupId 设备组Id
     * 参数groupId 类型long，参数非空校验
     * @param name 设备组名称
     * 参数name 类型string，参数非空校验
     */
    @JvmStatic
    fun groupUpdate(groupId: kotlin.Long, name: String, ioTCallback: IoTCallback) {
        val params = mutableMapOf<String, Any>()
        params["groupId"] = groupId
        params["name"] = name
        GatewayAPIUtil.authRequest("/client/device/group/update", params, IoTCallbackWrapper(ioTCallback), null)
    }
}
