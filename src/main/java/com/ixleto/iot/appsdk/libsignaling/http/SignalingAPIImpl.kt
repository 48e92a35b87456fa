package com.ixleto.iot.appsdk.libsignaling.http

import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libsignaling.model.SignalingAddressResp

/**
 * 信令地址服务
 */
internal object SignalingAPIImpl {
    // 应用服务长连接地址分配
    private val userCache = UserSignalingCache()
    // 设备长连接地址分配
    private val thingCache = DeviceSignalingCache()
    // 特殊设备通道分配
    private val specialThingCache = SpecialThingSignalingCache()

    /**
     * 分配应用服务长连接地址
     * @param group 协议组
     * @return 信令地址
     */
    suspend fun assignUserSignalingAddress(group: String): String? {
        val response = userCache.request(mapOf(
            "group" to group
        ))
        val resp = (response?.data as? SignalingAddressResp)
        // Only the addresses field is returned. It is null when there is no response or data is
        // not a SignalingAddressResp.
        return resp?.addresses
    }

    /**
     * 分配设备长连接地址
     * @param group 协议组
     * @param iotId 设备的iotId
     * @param region 分配区域
     * @return 信令地址
     */
    suspend fun assignThingSignalingAddress(group: String, iotId: String, region: String?): SignalingAddressResp? {
        // region may be null and is still put into the map under its key.
        val response = thingCache.request(mapOf(
            "iotId" to iotId,
            "group" to group,
            "region" to region
        ))

        return (response?.data as? SignalingAddressResp)
    }

    /**
     * 获取特殊区域设备地址
     * @param group 协议组
     * @param iotId 要获取地址的iotId
     * @param region 分区
     */
    suspend fun assignSpecialThingSignalingAddress(group: String, iotId: String, region: String?): SignalingAddressResp? {
        // Same keys as the device request, but SpecialThingSignalingCache routes them by region.
        val response = specialThingCache.request(mapOf(
            "iotId" to iotId,
            "group" to group,
            "region" to region
        ))

        return (response?.data as? SignalingAddressResp)
    }
}
