/*
 * Deletes timeline events in concurrent batches and reports the outcome through one callback.
 * Events are first grouped by lens and then by region. Each group becomes one batchDelete request,
 * started with async in the caller's scope. Every request is awaited before the callback runs.
 * Because LinkedHashMap is used, groups keep the order in which their first event appears.
 */
package com.ixleto.iot.appsdk.libplayback

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libplayback.model.EventBatchDeleteReq
import com.ixleto.iot.appsdk.libplayback.model.TimelineEventInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

class BatchDeleteLambda(private val events: List<TimelineEventInfo>, private val callback: OnResultListenerWrapper<Any>, private val manager: CloudPlaybackMgr, private val iotId: String, private val type: Int) {

    /**
     * Sends one lens/region group: the entry key goes to batchDelete as its string argument, and
     * the entry value is the group's event ids.
     */
    private class BatchDeleteItemLambda(private val manager: CloudPlaybackMgr, private val iotId: String, private val entry: Map.Entry<String, List<Long>>, private val lensId: Int?, private val type: Int) {

        suspend operator fun invoke() : Any? {
            val req = EventBatchDeleteReq(iotId, entry.value, lensId)
            return manager.batchDelete(req, type, entry.key)
        }
    }

    suspend operator fun invoke(scope: CoroutineScope) {
        // group event ids by lens id (-1 when absent), then by region
        val lensMap = LinkedHashMap<Int, LinkedHashMap<String, ArrayList<Long>>>()
        events.forEach { itemInfo ->
            val lensId = itemInfo.lensId ?: -1
            val region = itemInfo.region ?: ""
            val regionMap = lensMap.getOrPut(lensId) { LinkedHashMap() }
            val eventIds = regionMap.getOrPut(region) { arrayListOf() }
            eventIds.add(itemInfo.eventId)
        }
        val batchDeleteJobs = lensMap.flatMap { (lensId, regionMap) ->
            regionMap.map { entry: Map.Entry<String, ArrayList<Long>> ->
                scope.async {
                    // Any negative lens id, including the -1 placeholder for a missing one, is
                    // sent as null.
                    val id = if (lensId < 0) null else lensId
                    val invoke = BatchDeleteItemLambda(manager, iotId, entry, id, type).invoke()
                    return@async invoke
                }
            }
        }
        val result = batchDeleteJobs.awaitAll()

        // An empty events list starts no jobs, so it ends here as an error. For example, with
        // three groups where one returns null, onError fires; if all return values, only the first
        // group's result is passed on.
        if (result.isEmpty() || result.any { it == null }) {
            val error = IoTSDKError(-1, "type=$type batch delete error")
            callback.onError(error)
        } else {
            callback.onResult(result[0])
        }
    }

}
