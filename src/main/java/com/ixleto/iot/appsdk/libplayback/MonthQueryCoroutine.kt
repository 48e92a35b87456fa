/*
 * Builds a month summary of per-day counts for one device across every storage region its time
 * range touches. query gets the regions from the region manager and fetches each region's summary
 * in parallel through RegionMonthQueryFetcher in the caller's scope. It then merges the results by
 * date string and reports them once through the listener, as a result or as an out-of-region
 * error.
 */
package com.ixleto.iot.appsdk.libplayback

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libplayback.model.MonthQueryItem
import com.ixleto.iot.appsdk.libplayback.model.MonthQueryReq
import com.ixleto.iot.appsdk.libplayback.model.MonthQueryRsp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

class MonthQueryCoroutine(
    private val mgr: CloudPlaybackMgr,
    private val request: MonthQueryReq,
    private val type: Int,
    private val listener: OnResultListenerWrapper<MonthQueryRsp>
) {
    suspend  fun query(scope: CoroutineScope) {
        val regions = mgr.regionManager.getRegionListByTime(request.iotId, request.beginTime, request.endTime)
        if (regions.isNullOrEmpty()) {
            IoTLogger.e(mgr.tag, "type=$type monthQuery Selected time not in regions")
            listener.onError(IoTSDKError(ErrorCode.TIME_OUT_OF_REGION))
        } else {
            // Starts one async fetch per region in the caller's scope, so the fetches run
            // concurrently and are cancelled with that scope.
            val deferredList = regions.map { region ->
                scope.async {
                    RegionMonthQueryFetcher(region, request, type, mgr).fetch()
                }
            }
            // If any fetch throws, awaitAll rethrows here and the listener gets no callback.
            val list = deferredList.awaitAll()
            // Keeps dates in first-seen order across regions.
            val eventMap = LinkedHashMap<String, Int>()
            // Null responses are skipped, and dayCntList is used when present, otherwise
            // eventCntList.
            for (rsp in list) {
                (rsp?.dayCntList ?: rsp?.eventCntList)?.forEach { daysRecord ->
                    if (eventMap.containsKey(daysRecord.dateStr)) {
                        // The same date from several regions is summed, so d1=2 and d1=3 give
                        // d1=5.
                        val sum = eventMap[daysRecord.dateStr]!! + daysRecord.count
                        eventMap[daysRecord.dateStr] = sum
                    } else {
                        eventMap[daysRecord.dateStr] = daysRecord.count
                    }
                }
            }
            val finalList = eventMap.map { (key, value) -> MonthQueryItem(key, value) }
            // The merged list fills both fields.
            val rsp = MonthQueryRsp(finalList, finalList)
            listener.onResult(rsp)
        }
    }
}
