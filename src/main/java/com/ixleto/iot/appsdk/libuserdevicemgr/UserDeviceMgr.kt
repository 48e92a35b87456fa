/*
 * UserDeviceMgr is a singleton that sends device requests to gateway endpoints through
 * GatewayAPIUtil.authRequest and reports results through IoTCallback or OnResultListener, wrapping
 * them in IoTCallbackWrapper or OnResultListenerWrapper. The list calls enrich each returned
 * device in steps. First they start region lookup, subscription, entity loading and service
 * preloading without waiting for them. Then they wait for thing-property preloading before handing
 * back the response. DeviceInfo objects are changed in place by background coroutines, and
 * productThumbCache is shared by every getProductThumbs call.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallbackWrapper
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libsignaling.RegionManager
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingDeviceMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceNodeTypeEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceChildListReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceListReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceListResp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceUnbindReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ElectricQuantityReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ElectricQuantityRsp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

object UserDeviceMgr {
    /**
     * Kept for the life of the process. getProductThumbs reads its cachedProductKeys to decide the
     * flag it passes to request.
     */
    private val productThumbCache = ProductThumbCache()
    @JvmStatic
    fun deviceUnbind(iotId: String, iotCallback: IoTCallback) {
        // Builds the request from the id alone and hands off to the overload below, which performs
        // the actual call.
        deviceUnbind(DeviceUnbindReq(iotId), IoTCallbackWrapper(iotCallback))
    }

    
    @JvmStatic
    fun deviceUnbind(deviceUnbindReq: DeviceUnbindReq, iotCallback: IoTCallback) {
        IoTLogger.i(tag = "UserDeviceMgr", msg = "deviceUnbind $deviceUnbindReq")
        
        // classType is null, so no response model class is supplied for this call.
        GatewayAPIUtil.authRequest(
            apiPath = "/client/uc/unbindAccountAndDev",
            params = deviceUnbindReq,
            iotCallback = IoTCallbackWrapper(iotCallback),
            classType = null
        )
    }


    
    @JvmStatic
    fun deviceWakeUp(iotId: String, iotCallback: IoTCallback?) {
        // The callback is passed on as given, without a wrapper, and may be null.
        val params = mapOf(
            "iotId" to iotId
        )
        GatewayAPIUtil.authRequest(
            apiPath = "/client/device/wakeup",
            params = params,
            iotCallback = iotCallback,
            classType = null
        )
    }


    
    @JvmStatic
    fun getDeviceDetail(
        deviceList: List<DeviceInfo>,
        listener: OnResultListener<List<DeviceInfo>>
    ) {
        // An empty list goes straight back as the same instance, with no logging and no coroutine.
        if (deviceList.isEmpty()) {
            listener.onResult(deviceList)
            return
        }
        
        val names = deviceList.map { it.deviceName }
        IoTLogger.d(tag = "UserDeviceMgr", msg = "getDeviceDetail $names")

        
        val wrapper = OnResultListenerWrapper(listener)

        // Runs in GlobalScope on the IO dispatcher, so the work is not tied to the caller's
        // lifecycle, and the listener is called from this coroutine.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                
                
                val defer: MutableList<Deferred<DeviceInfo>> = mutableListOf()

                // For each device, subscription, entity loading and service preloading are started
                // without waiting. Only the property merge and field fix-up in the async block are
                // awaited.
                deviceList.forEach { item ->
                    CacheDataPreload.subscribeDevice(deviceInfo = item)
                    DeviceEntityMgr.getDeviceEntities(item.iotId, null)
                    
                    CacheDataPreload.preloadCurrentService(deviceInfo = item)


                    val deferred = this.async {
                        val deviceInfoCopy = preloadDeviceThingProperties(item)
                        fixedDeviceProperties(deviceInfoCopy)
                        deviceInfoCopy
                    }

                    defer.add(deferred)
                }

                // awaitAll returns results in the order of defer, so result[i] corresponds to
                // deviceList[i]. An exception thrown while awaiting reaches the catch and is
                // reported through onError.
                val result = if (defer.isEmpty()) deviceList else awaitAll(*defer.toTypedArray())


                wrapper.onResult(result)
            } catch (e: Throwable) {
                wrapper.onError(IoTSDKError(e))
            }
        }
    }


    
    /**
     * Runs two coroutines side by side: one preloads properties and returns a DeviceInfo, and the
     * other snapshots the model's current thingProperties. Snapshot entries are copied into the
     * returned object only for keys it lacks, so preloaded values win. For example, preloaded
     * {power=on} merged with the snapshot {power=off, mode=eco} gives {power=on, mode=eco}.
     */
    private suspend fun preloadDeviceThingProperties(
        model: DeviceInfo
    ): DeviceInfo {

        // A fresh scope, not a child of the caller's coroutine, hosts both async blocks.
        val scope = CoroutineScope(Dispatchers.IO)
        return listOf(
            
            scope.async {
                CacheDataPreload.preloadThingProperties(deviceInfo = model)
            },
            
            scope.async {
                model.thingProperties.toMap()
            }
        ).awaitAll().let { r ->
            val deviceInfo = r[0] as DeviceInfo
            r[1]?.let {
                @Suppress("UNCHECKED_CAST")
                (it as Map<out String, Any?>).forEach { (key, value) ->
                    if (!deviceInfo.thingProperties.containsKey(key)) deviceInfo.thingProperties[key] = value
                }
            }
            deviceInfo
        }
    }


    
    /**
     * Fetches the server's device info and copies over name, product name and thumbnail only where
     * the model's value is null, so values already present are kept. At the same time it refreshes
     * the device's region.
     */
    private suspend fun fixedDeviceProperties(
        model: DeviceInfo
    ) {
        val scope = CoroutineScope(Dispatchers.IO)

        listOf(
            
            scope.async {
                // A null from getDeviceInfo, meaning no response or data of another type, leaves
                // the model unchanged.
                getDeviceInfo(iotId = model.iotId)?.let {
                    if (model.deviceName == null) model.deviceName = it.deviceName
                    if (model.productName == null) model.productName = it.productName
                    if (model.thumbImage == null) model.thumbImage = it.thumbImage
                }
            },
            
            scope.async {
                updateDeviceRegion(deviceInfo = model)
            }
        ).awaitAll()
    }


    
    @JvmStatic
    fun getDeviceList(deviceListReq: DeviceListReq, iotCallback: IoTCallback) {

        IoTLogger.i(tag = "UserDeviceMgr", msg = "getDeviceList $deviceListReq")

        val wrapper = IoTCallbackWrapper(iotCallback)
        GatewayAPIUtil.authRequest(
            apiPath = "/client/uc/listBindingByAccount",
            params = deviceListReq,
            iotCallback = object : IoTCallback {
                override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                    wrapper.onFailure(request, exception)
                }

                override fun onResponse(request: IoTRequest, response: IoTResponse) {
                    // Relies on classType DeviceListResp having produced this type. Any other type
                    // in response.data would throw ClassCastException here.
                    val resp = response.data as DeviceListResp

                    // An empty list is delivered at once, with no enrichment.
                    if (resp.data.isEmpty()) {
                        wrapper.onResponse(request, response)
                        return
                    }

                    resp.data.forEach {
                        asyncExtraDeviceInfo(model = it)
                    }

                    // The original response is delivered only after every preloadThingProperties
                    // call for the list has finished. The region and other work started just above
                    // may still be running.
                    GlobalScope.launch(Dispatchers.IO) {
                        resp.data.map { model ->
                            async {
                                CacheDataPreload.preloadThingProperties(deviceInfo = model)
                            }
                        }.awaitAll().let {
                            wrapper.onResponse(request, response)
                        }
                    }
                }
            },
            classType = DeviceListResp::class.java
        )
    }


    
    /**
     * Region update and subscription happen for every device. Entity loading and service
     * preloading are skipped for devices whose status equals NOT_ACTIVE.
     */
    private fun asyncExtraDeviceInfo(
        model: DeviceInfo
    ) {
        updateDeviceRegion(deviceInfo = model)
        
        CacheDataPreload.subscribeDevice(deviceInfo = model)

        if (model.status != DeviceStatus.NOT_ACTIVE.status) {
            DeviceEntityMgr.getDeviceEntities(model.iotId, null)
            
            CacheDataPreload.preloadCurrentService(deviceInfo = model)
        }
    }


    
    @JvmStatic
    fun getChildDeviceList(childListReq: DeviceChildListReq, iotCallback: IoTCallback) {
        IoTLogger.i(tag = "UserDeviceMgr", msg = "getChildDeviceList $childListReq")
        val wrapper = IoTCallbackWrapper(iotCallback)
        GatewayAPIUtil.authRequest(
            apiPath = "/client/subdevices/list",
            params = childListReq,
            iotCallback = object : IoTCallback {
                override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                    wrapper.onFailure(request, exception)
                }

                override fun onResponse(request: IoTRequest, response: IoTResponse) {
                    val resp = response.data as DeviceListResp


                    if (resp.data.isEmpty()) {
                        wrapper.onResponse(request, response)
                        return
                    }

                    // Records the link between the requesting gateway and its children before each
                    // child is processed.
                    SignalingDeviceMgr.setGatewayDeviceRelevance(
                        gatewayDevice = childListReq.deviceInfo,
                        childDeviceList = resp.data
                    )

                    resp.data.forEach {
                        // Children are marked as having a gateway parent before their extra info
                        // is started.
                        it.parentNodeType = DeviceNodeTypeEnum.GATEWAY
                        asyncExtraDeviceInfo(model = it)
                    }

                    GlobalScope.launch(Dispatchers.IO) {
                        resp.data.map { model ->
                            async {
                                CacheDataPreload.preloadThingProperties(deviceInfo = model)
                            }
                        }.awaitAll().let {
                            wrapper.onResponse(request, response)
                        }
                    }
                }
            },
            classType = DeviceListResp::class.java
        )
    }


    
    internal fun updateDeviceRegion(deviceInfo: DeviceInfo) {
        // The key is productKey and deviceName joined with no separator, for example "pk1" and
        // "camA" give "pk1camA". A null part appears as the text "null".
        val cacheKey = "${deviceInfo.productKey}${deviceInfo.deviceName}"

        // A region already on the device is saved at once on the caller's thread, with no network
        // lookup.
        if (!TextUtils.isEmpty(deviceInfo.region)) {
            SignalingDeviceMgr.saveDstUserIdRegion(
                cacheKey,
                deviceInfo.region!!,
                deviceInfo.iotId,
            )
            return
        }

        
        // Inactive devices without a region are skipped rather than looked up.
        if (deviceInfo.status == DeviceStatus.NOT_ACTIVE.status) {
            return
        }
        
        // The lookup runs in the background, so the caller returns before the region is known.
        GlobalScope.launch(Dispatchers.IO) {
            val deviceRegion = RegionManager.getDeviceCurrentRegion(
                iotId = deviceInfo.iotId
            )
            if (deviceRegion != null) {
                
                SignalingDeviceMgr.saveDstUserIdRegion(
                    cacheKey,
                    deviceRegion.region,
                    deviceInfo.iotId,
                )
                
                // Writing the region back lets later calls on this same object take the fast path
                // above.
                deviceInfo.region = deviceRegion.region
            }
        }
    }



    
    @JvmStatic
    fun setDeviceNickname(iotId: String, nickName: String, iotCallback: IoTCallback) {
        IoTLogger.i(tag = "UserDeviceMgr", msg = "setDeviceNickname $iotId $nickName")
        val params = mapOf(
            "iotId" to iotId,
            "nickName" to nickName
        )
        GatewayAPIUtil.authRequest(
            apiPath = "/client/uc/setDeviceNickName",
            params = params,
            iotCallback = IoTCallbackWrapper(iotCallback),
            classType = null
        )
    }

    
    /**
     * Uses the suspending form of authRequest, which returns a result instead of taking a
     * callback.
     */
    internal suspend fun getDeviceStatus(
        iotId: String,
    ): Int {
        val params = mapOf(
            "iotId" to iotId
        )
        val result = GatewayAPIUtil.authRequest(
            apiPath = "/client/thing/status/get",
            params = params,
            classType = null,
        )

        // Reads the integer "status" only when data is a JSONObject. A missing response, a
        // different data type or an absent key all give null.
        val deviceStatus = (result.response?.data as? JSONObject)?.getInteger("status")

        // Null falls back to the UNKNOWN status value.
        return deviceStatus ?: DeviceStatus.UNKNOWN.status
    }

    
    internal suspend fun getDeviceInfo(
        iotId: String,
    ): DeviceInfo? {
        val requestParams = mapOf(
            "iotId" to iotId
        )
        val responseResult = GatewayAPIUtil.authRequest(
            apiPath = "/client/device/info",
            params = requestParams,
            classType = DeviceInfo::class.java,
        )

        // Null when there is no response or the data did not become a DeviceInfo.
        return responseResult.response?.data as? DeviceInfo
    }

    
    @JvmStatic
    fun getElectricQuantity(
        reqParams: ElectricQuantityReq,
        iotCallback: IoTCallback,
    ) {
        // The response is parsed as ElectricQuantityRsp.
        GatewayAPIUtil.authRequest(
            apiPath = "/client/electric/quantity/timeline/get",
            params = reqParams,
            iotCallback = IoTCallbackWrapper(iotCallback),
            classType = ElectricQuantityRsp::class.java,
        )
    }


    
    @JvmStatic
    fun getPureDeviceList(deviceListReq: DeviceListReq, iotCallback: IoTCallback) {
        val wrapper = IoTCallbackWrapper(iotCallback)
        // Same endpoint as getDeviceList, but the response goes straight to the callback with no
        // region, subscription or property preloading.
        GatewayAPIUtil.authRequest(
            apiPath = "/client/uc/listBindingByAccount",
            params = deviceListReq,
            iotCallback = wrapper,
            classType = DeviceListResp::class.java
        )
    }

    
    fun getProductThumbs(
        productKeys: List<String>,
        onResultListener: OnResultListener<Map<String, String>>
    ) {
        // An empty key list is rejected right away with REQUEST_PARAM_ERROR, through the raw
        // listener rather than the wrapper.
        if (productKeys.isEmpty()) {
            onResultListener.onError(IoTSDKError(ErrorCode.REQUEST_PARAM_ERROR))
            return
        }
        val wrapper = OnResultListenerWrapper(onResultListener)
        GlobalScope.launch(Dispatchers.IO) {
            val params = mapOf(
                "productKeys" to productKeys
            )
            // true when at least one requested product key is not cached yet
            val hasUncachedKey = (params["productKeys"] as List<*>?)?.firstOrNull { key ->
                val productKey = key as? String
                productKey != null && !productThumbCache.cachedProductKeys.contains(productKey)
            } != null
            // The flag computed above is passed to the cache with the params. For keys [a, b] with
            // only a cached, it is true. A null result becomes a generic IoTSDKError with no error
            // code.
            val thumbs = productThumbCache.request(params, hasUncachedKey)
            if (thumbs == null) {
                wrapper.onError(IoTSDKError())
                return@launch
            }
            wrapper.onResult(thumbs)
        }
    }
}
