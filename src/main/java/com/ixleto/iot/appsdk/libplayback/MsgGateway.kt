/*
 * Fetches pictures by id from cloud gateways, sending one request per device prefix and merging
 * the replies. The work runs in a coroutine on the IO dispatcher, so the method returns before any
 * result exists. The caller's listener is wrapped in OnResultListenerWrapper and gets one combined
 * GetPictureRsp.
 */
package com.ixleto.iot.appsdk.libplayback

import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libplayback.api.HttpCloudPlayback
import com.ixleto.iot.appsdk.libplayback.model.GetPictureReq
import com.ixleto.iot.appsdk.libplayback.model.GetPictureRsp
import com.ixleto.iot.appsdk.libsignaling.RegionManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

object MsgGateway {
    @JvmStatic
    fun getPictureById(
        params: GetPictureReq,
        listener: OnResultListener<GetPictureRsp>
    ) {
        val cb = OnResultListenerWrapper(listener)

        GlobalScope.launch(Dispatchers.IO) {
            // 获取地址
            val idMap = mutableMapOf<String, MutableList<String>>()

            // Ids are grouped by the text before the first slash, and an id with no slash is its
            // own key. For example, d1/a, d1/b and d2/c give d1 with [d1/a, d1/b] and d2 with
            // [d2/c]. The map keeps first-seen order, and an empty list sends no requests, so the
            // listener gets an empty picture list.
            params.pictureIdList.map { id ->
                val dId = id.split("/")[0]
                if (!idMap.containsKey(dId)) {
                    idMap[dId] = mutableListOf()
                }
                idMap[dId]?.add(id)
            }

            val rspList = idMap.map { map ->
                val regionList = RegionManager.getTargetRegion(map.key)
                IoTLogger.e("MsgGateway", "getPictureById region=${map.key} regionList=$regionList")
                // A prefix with no region, or an empty region list, yields null. filterNotNull
                // drops it, so those ids are left out of the reply. Otherwise only the first
                // region's gateway is used.
                regionList?.takeIf { it.isNotEmpty() }
                    ?.let {
                        val gatewayHost = it[0].gatewayHost
                        async {
                            HttpCloudPlayback.getPictureById(
                                gatewayHost?.protocol,
                                gatewayHost?.domain,
                                params.copy(
                                    pictureIdList = map.value,
                                ))}
                    }
            }.filterNotNull().awaitAll()

            // Null replies and null picture lists are skipped, and the remaining lists are joined
            // in group order.
            val newRsp = GetPictureRsp(rspList.mapNotNull { it?.pictureList }.flatten())
            cb.onResult(newRsp)
        }
    }
}
