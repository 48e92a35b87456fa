/*
 * Warms caches for the device list. subscribeDevice registers the device's topic over the device
 * channel, or over the special one for special devices. preloadCurrentService asks
 * DeviceCurrentServiceCacheMgr for the current service. The two preloadThingProperties functions
 * merge fetched properties into DeviceInfo and flatten the propertyMap of a PropertiesCache reply
 * into identifier -> value. LAN devices are skipped by subscribeDevice and preloadCurrentService.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libplayback.DeviceCurrentServiceCacheMgr
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SpecialSignalingDeviceMgr
import com.ixleto.iot.appsdk.libthing.PropertiesCache
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo

/**
 * What the device list warms up for each device: its signaling topic, its current cloud-storage
 * service and its thing properties (flattened to identifier -> value of the first lens).
 */
object CacheDataPreload {
    private const val TAG = "CacheDataPreload"
    /**
     * One cache shared by every call to preloadThingProperties(iotId).
     */
    private val propertiesCache = PropertiesCache()

    fun subscribeDevice(deviceInfo: DeviceInfo) {
        if (deviceInfo.isLanDevice()) return
        val mgr = if (deviceInfo.isSpecialDevice()) SpecialSignalingDeviceMgr else SignalingDeviceMgr
        mgr.sendMessageC2S(
            deviceInfo.productKey, deviceInfo.deviceName ?: return, 0, SignalingCmdDef.THING_TOPIC_REGISTER,
            mapOf("iotId" to deviceInfo.iotId),
            object : OnResultListener<SignallingRsp> {
                override fun onResult(result: SignallingRsp?) {
                    IoTLogger.d(TAG, "subscribe ${deviceInfo.iotId} code=${result?.code}")
                }

                override fun onError(error: IoTSDKError) {
                    IoTLogger.w(TAG, "subscribe ${deviceInfo.iotId} $error")
                }
            })
    }

    fun preloadCurrentService(deviceInfo: DeviceInfo) {
        if (deviceInfo.isLanDevice()) return
        DeviceCurrentServiceCacheMgr.preRequest(deviceInfo.iotId)
    }

    suspend fun preloadThingProperties(deviceInfo: DeviceInfo): DeviceInfo {
        // A null result leaves thingProperties as it was; otherwise the values are merged in and
        // replace those with the same identifier.
        PreloadThingPropertiesCoroutine(deviceInfo)()?.let {
            @Suppress("UNCHECKED_CAST")
            deviceInfo.thingProperties.putAll(it as Map<String, Any?>)
        }
        return deviceInfo
    }

    suspend fun preloadThingProperties(iotId: String): Map<*, *>? {
        val response = propertiesCache.request(mapOf("iotId" to iotId)) ?: return null
        val propertyMap = (response.data as? JSONObject)?.getJSONObject("propertyMap") ?: return null
        // Arrays give their first element and objects with "value" give that value. Thus
        // {"powerstate":[{"value":1},{"value":0}]} becomes {"powerstate":1}, an empty array gives
        // null and other values pass through as they are.
        return propertyMap.mapValues { (_, v) ->
            val first = if (v is JSONArray) v.firstOrNull() else v
            if (first is JSONObject && first.containsKey("value")) first["value"] else first
        }
    }
}
