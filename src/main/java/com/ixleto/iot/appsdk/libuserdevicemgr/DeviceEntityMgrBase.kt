/*
 * Reads and writes device entities (attributes) through the gateway, keeping fetched attribute
 * sets in a per-device cache. Writes turn entity ids and values into an attributeList request, and
 * refuse any id whose DeviceEntityEnum entry is not writable. Reads start on a background
 * coroutine, pass the cached maxUpdateTimeValue as lastUpdateTime, and go through the inherited
 * request(), which calls doRequest to merge the server's attributeMap into the cached one. The
 * message-push setting is read and written through its own schedule endpoints instead of the
 * entity APIs.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallbackWrapper
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libapiclient.utils.BaseGatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.constants.IDeviceEntityAPI
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceEntityDimensionEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceEntityEnum
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DeviceEntityMgrBase(
    val mGatewayAPIUtil: BaseGatewayAPIUtil,
    val mDeviceEntityAPI: IDeviceEntityAPI,
    classSimpleName: String?
) : RequestSampleCache<JSONObject>(
    RequestSampleCache.CacheMode.CACHE_FIRST, 5 * 60 * 1000L, 0L
) {

    /**
     * Returned by getNewTag; falls back to a fixed name when no class name is given.
     */
    val mTag: String = classSimpleName ?: "DeviceEntityMgrBase"

    /**
     * Each map in attributeMap becomes one JSONObject; because put overwrites, a map with several
     * entries keeps only the last iterated id and value, so callers pass single-entry maps.
     */
    fun sendEntitySet(
        iotId: String, attributeMap: List<Map<Int, String>>, ioTCallback: IoTCallback?
    ) {

        mGatewayAPIUtil.authRequest(
            mDeviceEntityAPI.DEVICE_ENTITY_SET, mapOf(
                Pair("iotId", iotId),
                Pair("attributeList", attributeMap.map {
                    JSONObject().apply {
                        it.entries.forEach { entry ->
                            put("id", entry.key)
                            put("value", entry.value)
                        }
                    }
                }),
                Pair("entityType", DeviceEntityDimensionEnum.DEVICE.dimension)
            ), IoTCallbackWrapper(ioTCallback), null
        )

    }

    /**
     * Checks every key before sending anything: one non-writable key fails the whole batch through
     * onFailure with a null request, and nothing is sent.
     */
    fun setDeviceEntities(
        iotId: String,
        attributeMap: Map<DeviceEntityEnum, String>,
        ioTCallback: IoTCallback?
    ) {

        val attributeIdList = mutableListOf<Map<Int, String>>()
        attributeMap.entries.forEach {
            if (!it.key.writable) {
                ioTCallback?.onFailure(
                    null, IoTSDKError(ErrorCode.ENTITY_NOT_WRITABLE)
                )
                return
            }
            attributeIdList.add(
                mapOf(
                    Pair(it.key.id, it.value)
                )
            )
        }

        sendEntitySet(iotId, attributeIdList, ioTCallback)

    }

    /**
     * Builds the merged result for the cache: the cached attributeMap is combined with the
     * response's attributeMap, then the whole cached object is combined with the response data.
     */
    override suspend fun doRequest(params: Map<*, *>): JSONObject? {
        val mutMapParams = params.toMutableMap()
        //1.获取缓存，判断缓存是否是初始状态, 如果是初始状态，去掉lastUpdateTime参数
        val cacheJo = getCache(getCacheKey(mutMapParams))
        // True when there is no cache entry or it is empty, so a first fetch asks for the full set
        // instead of changes since a timestamp.
        if (cacheJo?.isEmpty() != false) {
            mutMapParams.remove("lastUpdateTime")
        }

        //2.发起请求并合并缓存
        val response = mGatewayAPIUtil.authRequest(
            mDeviceEntityAPI.DEVICE_ENTITY_GET, mutMapParams, null
        ).response
        // A missing or non-object response leaves this null, and the result then comes only from
        // the cached object.
        val responseDataJO = response?.data as? JSONObject
        val jsonObject = cacheJo?.getJSONObject("attributeMap")
        val attributeMapJsonObject = responseDataJO?.getJSONObject("attributeMap")
        val mergeJSONObject = JsonUtils.mergeJSONObject(jsonObject, attributeMapJsonObject)
        responseDataJO?.put("attributeMap", mergeJSONObject)
        return JsonUtils.mergeJSONObject(cacheJo, responseDataJO)
    }

    /**
     * The key is only the iotId, so requests for different attribute lists or entity types of one
     * device share one cache entry; the cast throws when iotId is absent.
     */
    override suspend fun getCacheKey(params: Map<*, *>): String {
        return params["iotId"] as String
    }

    override fun getNewTag(): String {
        return mTag
    }

    fun getDeviceEntities(iotId: String, listener: OnResultListener<JSONObject>?) {
        // Requests every id declared in DeviceEntityEnum; ids below zero are left out.
        getDeviceEntities(iotId, DeviceEntityEnum.entries.asIterable().map {
            it.id
        }.filter {
            it >= 0
        }, listener)
    }

    fun getDeviceEntities(
        iotId: String, attributeIdList: List<Int>, listener: OnResultListener<JSONObject>?
    ) {
        getDeviceEntities(
            iotId, DeviceEntityDimensionEnum.DEVICE, attributeIdList, listener
        )
    }

    /**
     * 获取设备属性集
     */
    fun getDeviceEntities(
        iotId: String,
        entityType: DeviceEntityDimensionEnum,
        attributeIdList: List<Int>,
        listener: OnResultListener<JSONObject>?
    ) {
        val ioTCallback = OnResultListenerWrapper(listener)
        val requestParams =
            hashMapOf<String, Any>("iotId" to iotId, "attributeIdList" to attributeIdList, "entityType" to entityType.dimension)
        // Runs on the IO dispatcher, so the listener is called from a background thread, not the
        // caller's.
        GlobalScope.launch(Dispatchers.IO) {
            //先查缓存
            val cache =
                getCache(getCacheKey(requestParams))
            val maxUpdateTimeValue = cache?.getLong("maxUpdateTimeValue") ?: 0L
            // Only a positive timestamp is sent; a missing cache or a missing value gives 0 and
            // the parameter is omitted.
            if (maxUpdateTimeValue > 0) {//缓存里面没值，就不把lastUpdateTime耽误参数传给服务端了
                requestParams["lastUpdateTime"] = maxUpdateTimeValue
            }
            try {
                val temAttributeMap = cache?.getJSONObject("attributeMap")


                //已有缓存但缺少本次请求的属性时，强制发起请求
                val needRequest: Boolean =
                    temAttributeMap != null && attributeIdList.any { id ->
                        !temAttributeMap.containsKey(id.toString())
                    }


                //一定会加cache,如果needRequest=false，则取缓存数据
                ioTCallback.onResult(
                    request(
                        requestParams, needRequest
                    )?.getJSONObject("attributeMap")
                )
            } catch (e: Throwable) {
                // Any failure, including one thrown by the cache or the request, reaches the
                // listener as error code -1 with an empty message.
                ioTCallback.onError(
                    IoTSDKError(
                        -1, "", e
                    )
                )
            }

        }

    }

    /**
     * 获取设备属性
     */
    fun getDeviceEntity(iotId: String, entityEnum: DeviceEntityEnum, listener: OnResultListener<String>) {
        // Delegates with the enum's numeric id.
        getDeviceEntity(iotId, entityEnum.id, listener)
    }

    /**
     * 获取设备属性
     */
    fun getDeviceEntity(iotId: String, entityId: Int, listener: OnResultListener<String>) {
        //消息推送走的独立接口
        if (entityId == DeviceEntityEnum.MSG_PUSH_SETTING.id) {
            // Reports only the "schedule" string of the response, or null when the data is not a
            // JSON object.
            val ioTCallback = object : IoTCallback {
                override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                    listener.onError(exception)
                }

                override fun onResponse(request: IoTRequest, response: IoTResponse) {
                    listener.onResult((response.data as? JSONObject)?.getString("schedule"))
                }

            }
            mGatewayAPIUtil.authRequest(
                "/client/pns/schedule/get",
                mapOf(Pair("iotId", iotId)),
                IoTCallbackWrapper(ioTCallback), null
            )
        } else {
            // Fetches a one-element id list, then returns the "value" field of that id's entry in
            // the attributeMap, or null when the entry is missing.
            getDeviceEntities(iotId, setOf(entityId).toList(), object : OnResultListener<JSONObject> {
                override fun onError(error: IoTSDKError) {
                    listener.onError(error)
                }

                override fun onResult(result: JSONObject?) {
                    listener.onResult(result?.getJSONObject(entityId.toString())?.getString("value"))
                }

            })
        }

    }

    /**
     * 设置设备属性
     */
    fun setDeviceEntity(
        iotId: String, entityEnum: DeviceEntityEnum, value: String, ioTCallback: IoTCallback?
    ) {
        // Delegates with the enum's numeric id, so the writability check below still applies.
        setDeviceEntity(iotId, entityEnum.id, value, ioTCallback)
    }

    /**
     * 设置设备属性
     */
    fun setDeviceEntity(
        iotId: String, entityId: Int, value: String, ioTCallback: IoTCallback?
    ) {
        //可写性拦截处理
        DeviceEntityEnum.entries.firstOrNull {
            // An id with no matching enum entry skips this check and is sent as it is; only a
            // known, non-writable entry is refused.
            it.id == entityId
        }?.takeIf {
            !it.writable
        }?.let {
            ioTCallback?.onFailure(
                null, IoTSDKError(ErrorCode.ENTITY_NOT_WRITABLE)
            )
            return
        }


        // The push setting uses the schedule endpoint, with value sent as the schedule, after
        // passing the writability check above.
        if (entityId == DeviceEntityEnum.MSG_PUSH_SETTING.id) {
            mGatewayAPIUtil.authRequest(
                "/client/pns/schedule/set", mapOf(
                    Pair("iotId", iotId), Pair("schedule", value)
                ), IoTCallbackWrapper(ioTCallback), null
            )
        } else {
            // Wraps the single id and value as a one-entry map, matching what sendEntitySet
            // expects.
            sendEntitySet(iotId, arrayOf(mapOf(entityId to value)).toList(), ioTCallback)
        }


    }

}
