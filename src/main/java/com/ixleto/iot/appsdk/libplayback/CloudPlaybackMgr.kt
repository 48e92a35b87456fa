/*
 * Each public call wraps its listener, starts a coroutine on Dispatchers.IO and answers through
 * the wrapper from that IO thread. Queries and record deletion go through fanOut, which calls the
 * matching playback API in parallel, once per region regionManager reports for the span. Play URLs
 * use the single region found for the begin time, and batch delete resolves a region by name.
 * Month queries, event-list deletes and device descriptions are handed to MonthQueryCoroutine,
 * BatchDeleteLambda and DeviceDescLambda together with this manager and the launched scope.
 */
package com.ixleto.iot.appsdk.libplayback

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libplayback.api.BaseHttpCloudPlayback
import com.ixleto.iot.appsdk.libplayback.model.DeviceDescRsp
import com.ixleto.iot.appsdk.libplayback.model.DeviceEventDescReq
import com.ixleto.iot.appsdk.libplayback.model.DeviceMsgDescReq
import com.ixleto.iot.appsdk.libplayback.model.EventBatchDeleteReq
import com.ixleto.iot.appsdk.libplayback.model.EventQueryReq
import com.ixleto.iot.appsdk.libplayback.model.EventQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.MonthQueryReq
import com.ixleto.iot.appsdk.libplayback.model.MonthQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.RecordDeleteReq
import com.ixleto.iot.appsdk.libplayback.model.RecordQueryReq
import com.ixleto.iot.appsdk.libplayback.model.RecordQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.TimelineEventInfo
import com.ixleto.iot.appsdk.libplayback.model.VodUrlGetReq
import com.ixleto.iot.appsdk.libplayback.model.VodUrlRsp
import com.ixleto.iot.appsdk.libsignaling.BaseRegionManager
import com.ixleto.iot.appsdk.libsignaling.model.DeviceRegionInfo
import com.ixleto.iot.appsdk.libsignaling.model.RegionInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Cloud recordings of one platform. A device keeps its recordings in each region it was in, so a
 * query over a time span asks every region the device was in during that span (each for its part
 * of the span) and merges the answers, newest first; a play URL or a delete goes to the region of
 * its time or of its event.
 */
class CloudPlaybackMgr(
    groupKey: String,
    val regionManager: BaseRegionManager,
    cloudPlaybackAPI: BaseHttpCloudPlayback
) {
    /**
     * Used only as the log tag, taken from groupKey.
     */
    val tag: String = groupKey
    val playback: BaseHttpCloudPlayback = cloudPlaybackAPI

    /**
     * GlobalScope ties the coroutine to no lifecycle, and nothing here cancels it; an exception
     * escaping block is not turned into a listener call here.
     */
    private fun launch(block: suspend CoroutineScope.() -> Unit) {
        GlobalScope.launch(Dispatchers.IO, block = block)
    }

    /**
     * Returns null when regionManager reports no region for the span; otherwise it gives one pair
     * per region in the order reported, with a null answer where that region's call returned null.
     * Each region is asked for region.startTime to its endTime, or to the requested endTime when
     * it has none. For a request of 100..500 with regions A (50..200) and B (200..open), A is
     * asked 50..200 and B 200..500. coroutineScope waits for every call, and a call that throws
     * cancels the rest and rethrows.
     */
    private suspend fun <T> fanOut(
        iotId: String, beginTime: Long, endTime: Long,
        query: suspend (DeviceRegionInfo, Long, Long) -> T?
    ): List<Pair<DeviceRegionInfo, T?>>? {
        val regions = regionManager.getRegionListByTime(iotId, beginTime, endTime)
        if (regions.isNullOrEmpty()) return null
        return coroutineScope {
            regions.map { region ->
                async { region to query(region, region.startTime, region.endTime ?: endTime) }
            }.awaitAll()
        }
    }

    private fun eventQuery(params: EventQueryReq, msgCenter: Boolean, listener: OnResultListener<EventQueryRsp>) {
        val wrapper = OnResultListenerWrapper(listener)
        launch {
            val answers = fanOut(params.iotId, params.beginTime, params.endTime) { region, begin, end ->
                val req = params.copy(beginTime = begin, endTime = end)
                val host = region.gatewayHost
                if (msgCenter) playback.msgCenterEventQuery(host?.protocol, host?.domain, req)
                else playback.eventQuery(host?.protocol, host?.domain, req)
            }
            if (answers == null) {
                IoTLogger.e(tag, "eventQuery selected time not in regions")
                wrapper.onError(IoTSDKError(ErrorCode.TIME_OUT_OF_REGION))
                return@launch
            }
            // Only all-null is an error: regions that failed are dropped, and the others' results
            // are still returned.
            if (answers.all { it.second == null }) {
                wrapper.onError(IoTSDKError(ErrorCode.API_REQUEST_ERROR))
                return@launch
            }
            // Each item is stamped with its region's name before the regional lists are merged and
            // sorted by beginTime, newest first.
            val events = answers.flatMap { (region, rsp) ->
                rsp?.eventList.orEmpty().onEach { it.region = region.region }
            }.sortedByDescending { it.beginTime }
            // More pages exist when any region says so, and the paging end is the largest
            // nextEndTime: answers of 150 and 300 give 300, and none gives null.
            wrapper.onResult(EventQueryRsp(events, answers.any { it.second?.nextValid == true },
                answers.mapNotNull { it.second?.nextEndTime }.maxOrNull()))
        }
    }

    fun eventQuery(params: EventQueryReq, listener: OnResultListener<EventQueryRsp>) = eventQuery(params, false, listener)

    fun msgCenterEventQuery(params: EventQueryReq, listener: OnResultListener<EventQueryRsp>) = eventQuery(params, true, listener)

    fun recordQuery(params: RecordQueryReq, listener: OnResultListener<RecordQueryRsp>) {
        val wrapper = OnResultListenerWrapper(listener)
        launch {
            val answers = fanOut(params.iotId, params.beginTime, params.endTime) { region, begin, end ->
                val req = params.copy(beginTime = begin, endTime = end).also {
                    it.recordType = params.recordType
                    it.streamType = params.streamType
                }
                playback.recordQuery(region.gatewayHost?.protocol, region.gatewayHost?.domain, req)
            }
            if (answers == null) {
                IoTLogger.e(tag, "recordQuery selected time not in regions")
                wrapper.onError(IoTSDKError(ErrorCode.TIME_OUT_OF_REGION))
                return@launch
            }
            if (answers.all { it.second == null }) {
                wrapper.onError(IoTSDKError(ErrorCode.API_REQUEST_ERROR))
                return@launch
            }
            val records = answers.flatMap { (region, rsp) ->
                rsp?.recordFileList.orEmpty().onEach { it.region = region.region }
            }.sortedByDescending { it.beginTime }
            wrapper.onResult(RecordQueryRsp(records, answers.any { it.second?.nextValid == true },
                answers.mapNotNull { it.second?.nextEndTime }.maxOrNull()))
        }
    }

    /**
     * type selects the query kind passed to MonthQueryCoroutine: 0 for records, 1 for events, 2
     * for message-center events, as the three callers below set.
     */
    private fun monthQuery(req: MonthQueryReq, type: Int, listener: OnResultListener<MonthQueryRsp>) {
        val wrapper = OnResultListenerWrapper(listener)
        launch { MonthQueryCoroutine(this@CloudPlaybackMgr, req, type, wrapper).query(this) }
    }

    fun monthRecordQuery(req: MonthQueryReq, listener: OnResultListener<MonthQueryRsp>) = monthQuery(req, 0, listener)

    fun monthEventQuery(req: MonthQueryReq, listener: OnResultListener<MonthQueryRsp>) = monthQuery(req, 1, listener)

    fun msgEventMonthQuery(req: MonthQueryReq, listener: OnResultListener<MonthQueryRsp>) = monthQuery(req, 2, listener)

    /** The gateway of a region by name; null or unknown names use the device's current region. */
    private suspend fun regionOf(iotId: String, region: String?): RegionInfo? =
        region?.takeIf { it.isNotEmpty() }?.let { regionManager.getTargetRegion(it)?.firstOrNull() }
            ?: regionManager.getCurrentRegion(iotId, null)

    /** Deletes events (type 0) or messages (type 1) kept in one region; null when it failed. */
    suspend fun batchDelete(req: EventBatchDeleteReq, type: Int, region: String?): Any? {
        // With a null region from regionOf, protocol and domain are passed on as null. Type 0
        // deletes events, and any other value takes the message path.
        val host = regionOf(req.iotId, region)?.gatewayHost
        return if (type == 0) playback.eventBatchDelete(host?.protocol, host?.domain, req)
        else playback.msgBatchDelete(host?.protocol, host?.domain, req)
    }

    fun batchDelete(type: Int, req: EventBatchDeleteReq, listener: OnResultListener<Any>, region: String?) {
        val wrapper = OnResultListenerWrapper(listener)
        launch {
            val result = batchDelete(req, type, region)
            if (result == null) wrapper.onError(IoTSDKError(-1, "type=$type batch delete error")) else wrapper.onResult(result)
        }
    }

    fun eventBatchDelete(iotId: String, eventList: List<TimelineEventInfo>, listener: OnResultListener<Any>) {
        val wrapper = OnResultListenerWrapper(listener)
        // Type 0 here and 1 in msgBatchDelete; the helper is invoked with the launched scope.
        launch { BatchDeleteLambda(eventList, wrapper, this@CloudPlaybackMgr, iotId, 0)(this) }
    }

    fun msgBatchDelete(iotId: String, eventList: List<TimelineEventInfo>, listener: OnResultListener<Any>) {
        val wrapper = OnResultListenerWrapper(listener)
        launch { BatchDeleteLambda(eventList, wrapper, this@CloudPlaybackMgr, iotId, 1)(this) }
    }

    fun <T> recordDelete(req: RecordDeleteReq, listener: OnResultListener<T>) {
        val wrapper = OnResultListenerWrapper(listener)
        launch {
            // Each region gets a RecordDeleteReq built fresh from iotId and that region's window,
            // so other fields of req are not passed on.
            val answers = fanOut(req.iotId, req.beginTime, req.endTime) { region, begin, end ->
                playback.recordDelete(region.gatewayHost?.protocol, region.gatewayHost?.domain,
                    RecordDeleteReq(req.iotId, begin, end))
            }
            when {
                answers == null -> wrapper.onError(IoTSDKError(ErrorCode.TIME_OUT_OF_REGION))
                // Unlike the queries, one failed region fails the whole delete, though the other
                // regions' calls have already run.
                answers.any { it.second == null } -> wrapper.onError(IoTSDKError(ErrorCode.API_REQUEST_ERROR))
                else -> {
                    // Only the first region's answer is returned. The cast to T is unchecked under
                    // erasure, so a wrong T shows up only where the caller uses the value.
                    @Suppress("UNCHECKED_CAST")
                    wrapper.onResult(answers.first().second as T?)
                }
            }
        }
    }

    private fun playUrl(req: VodUrlGetReq, event: Boolean, listener: OnResultListener<VodUrlRsp>) {
        val wrapper = OnResultListenerWrapper(listener)
        launch {
            // One region is chosen from the begin time alone, and the span is not split as in the
            // queries. No region gives TIME_OUT_OF_REGION; a null answer gives API_REQUEST_ERROR.
            val region = regionManager.findRegionAfterTime(req.iotId, req.beginTime)
            if (region == null) {
                wrapper.onError(IoTSDKError(ErrorCode.TIME_OUT_OF_REGION))
                return@launch
            }
            val host = region.gatewayHost
            val rsp = if (event) playback.getEventPlayUrl(host?.protocol, host?.domain, req)
            else playback.getVodPlayUrl(host?.protocol, host?.domain, req)
            if (rsp == null) wrapper.onError(IoTSDKError(ErrorCode.API_REQUEST_ERROR)) else wrapper.onResult(rsp)
        }
    }

    fun getVodPlayUrl(req: VodUrlGetReq, listener: OnResultListener<VodUrlRsp>) = playUrl(req, false, listener)

    fun getEventPlayUrl(req: VodUrlGetReq, listener: OnResultListener<VodUrlRsp>) = playUrl(req, true, listener)

    fun getDeviceEventDesc(req: DeviceEventDescReq, listener: OnResultListener<DeviceDescRsp>) {
        val wrapper = OnResultListenerWrapper(listener)
        // Type 0 asks for an event description, and getDeviceMsgDesc passes 1 for a message
        // description.
        launch { DeviceDescLambda(this@CloudPlaybackMgr, req, 0, wrapper)(this) }
    }

    fun getDeviceMsgDesc(req: DeviceMsgDescReq, listener: OnResultListener<DeviceDescRsp>) {
        val wrapper = OnResultListenerWrapper(listener)
        launch { DeviceDescLambda(this@CloudPlaybackMgr, req, 1, wrapper)(this) }
    }
}
