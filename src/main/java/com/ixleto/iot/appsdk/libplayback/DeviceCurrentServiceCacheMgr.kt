/*
 * Caches each device's current cloud storage service response on top of RequestSampleCache, keyed
 * by device ID. preRequest starts the inherited request on the IO dispatcher without waiting.
 * doRequest turns CloudServiceMgr's callback into a suspending call.
 */
package com.ixleto.iot.appsdk.libplayback

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * @description 当前设备的云存储服务缓存管理
 */
object DeviceCurrentServiceCacheMgr : RequestSampleCache<IoTResponse>() {
    fun preRequest(iotId: String) {
        // GlobalScope is tied to no lifecycle, so the request keeps running after the caller goes
        // away.
        GlobalScope.launch(Dispatchers.IO) {
            request(mapOf("iotId" to iotId))
        }
    }

    /**
     * Failure resumes with null instead of throwing, so a failed lookup yields a null response.
     */
    override suspend fun doRequest(params: Map<*, *>): IoTResponse? {
        return suspendCoroutine { continuation ->
            CloudServiceMgr.deviceCurrentService(params["iotId"] as String, object : IoTCallback {
                override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                    continuation.resume(null)
                }

                override fun onResponse(request: IoTRequest, response: IoTResponse) {
                    continuation.resume(response)
                }
            })
        }
    }

    override suspend fun getCacheKey(params: Map<*, *>): String {
        // Reads the same iotId entry as doRequest, so params must hold a String there or the cast
        // throws.
        return params["iotId"] as String
    }

    override fun getNewTag(): String {
        return "DeviceCurrentServiceCacheMgr"
    }
}
