/*
 * Fetches user attribute values from the gateway and caches them under the current login token, in
 * cache-first mode with a 300000 ms (5 minute) lifetime. getUserEntities reads the cached entry to
 * build an incremental request with lastUpdateTime and decides whether to force a fresh request.
 * The doRequest override makes the call and merges the new attributes into the cached ones.
 * getUserEntity narrows the result to one attribute's value string.
 */
package com.ixleto.iot.appsdk.libaccount

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.utils.BaseGatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IUserEntityAPI
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/*
  User Entities 相关逻辑
 */
class UserEntityMgrBase(
    private val mGatewayAPIUtil: BaseGatewayAPIUtil,
    private val mUserEntityAPI: IUserEntityAPI,
    classSimpleName: String?
) : RequestSampleCache<JSONObject>(RequestSampleCache.CacheMode.CACHE_FIRST, cacheTime = 5 * 60 * 1000) {

    private val tagName = classSimpleName ?: "UserEntityMgrBase"

    override fun getNewTag(): String {
        return tagName
    }

    /*
        获取用户属性
     */
    fun getUserEntities(
        attributeIdList: List<Int>, listener: OnResultListener<JSONObject>?,
    ) {
        val listenerWrapper = OnResultListenerWrapper(listener)
        val params = mutableMapOf<String, Any?>(
            "attributeIdList" to attributeIdList
        )
        GlobalScope.launch(Dispatchers.IO) {
            // Runs on Dispatchers.IO, and the token used here is the same key that getCacheKey
            // returns.
            val cacheData = getCache(IoTUserInfoCenter.token)
            // A cached maxUpdateTimeValue above zero asks the server only for changes since that
            // time; a missing or zero value sends no lastUpdateTime.
            val time = cacheData?.getLong("maxUpdateTimeValue") ?: 0
            if (time > 0) {
                params["lastUpdateTime"] = time
            }
            try {
                val attributeMap = cacheData?.getJSONObject("attributeMap")
                //缓存中的key未全部包含需要请求的id时强制请求
                val forceRequest =
                    attributeMap?.let { map -> attributeIdList.any { !map.containsKey(it.toString()) } }
                        ?: false
                // forceRequest is true when any requested id is missing from the cached
                // attributeMap keys; for example, cached keys "1" and "2" with a request for [1,3]
                // give true. With no cached map it is false.
                val result =
                    request(params, forceRequest)
                listenerWrapper.onResult(result?.getJSONObject("attributeMap"))

            } catch (e: Throwable) {
                IoTLogger.e(TAG, "getUserEntities", e)
                // Any failure, including one from reading the cache or from the request, is
                // reported with code -1 and an empty message.
                listenerWrapper.onError(IoTSDKError(-1, "", e))
            }
        }
    }

    fun getUserEntity(entityId: Int, listener: OnResultListener<String>?) {
        getUserEntities(
            attributeIdList = listOf(entityId),
            object : OnResultListener<JSONObject> {
                override fun onResult(result: JSONObject?) {
                    // Ids are looked up as string keys, so entityId 7 reads
                    // attributeMap["7"]["value"]; a missing key yields null.
                    listener?.onResult(
                        result?.getJSONObject(entityId.toString())?.getString("value")
                    )
                }

                override fun onError(error: IoTSDKError) {
                    listener?.onError(error)
                }
            }
        )
    }

    override suspend fun getCacheKey(params: Map<*, *>): String {
        return IoTUserInfoCenter.token
    }

    override suspend fun doRequest(params: Map<*, *>): JSONObject? {
        val sendParams = params.toMutableMap()
        val cacheValue = getCache(IoTUserInfoCenter.token)
        // With no cached data there is nothing to merge a delta into, so lastUpdateTime is
        // dropped.
        if (cacheValue.isNullOrEmpty()) {
            sendParams.remove("lastUpdateTime")
        }
        val result = mGatewayAPIUtil.authRequest(
            mUserEntityAPI.USER_ENTITY_GET,
            sendParams,
            null
        ).response?.data as? JSONObject
        //已缓存的attributeMap
        val cAttrMap = cacheValue?.getJSONObject("attributeMap")
        val nAttrMap = result?.getJSONObject("attributeMap")
        // The attribute maps are merged first so that attributes absent from a delta response
        // survive, and then the whole cached object is merged with the result.
        val attrMap = JsonUtils.mergeJSONObject(cAttrMap, nAttrMap)
        result?.put("attributeMap", attrMap)
        return JsonUtils.mergeJSONObject(cacheValue, result)
    }

}
