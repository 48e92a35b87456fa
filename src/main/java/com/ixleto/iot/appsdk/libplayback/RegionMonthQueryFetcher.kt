/*
 * Fetches one region's month summary by narrowing the caller's request to that region's time
 * window and sending it to that region's gateway. type picks a record, event or message-center
 * query.
 */
package com.ixleto.iot.appsdk.libplayback

import com.ixleto.iot.appsdk.libplayback.model.MonthQueryReq
import com.ixleto.iot.appsdk.libplayback.model.MonthQueryRsp
import com.ixleto.iot.appsdk.libsignaling.model.DeviceRegionInfo

class RegionMonthQueryFetcher(
    private val info: DeviceRegionInfo,
    private val request: MonthQueryReq,
    private val type: Int,
    private val mgr: CloudPlaybackMgr
) {
    suspend fun fetch() = mgr.playback.let {
        // Keeps the device and zone offset but swaps in the region's window; a null endTime throws
        // here.
        val regionRequest = MonthQueryReq(
            request.iotId,
            info.startTime,
            info.endTime!!,
            request.zoneOffsetId
        )
        // A missing gatewayHost passes null protocol and domain.
        val p = info.gatewayHost?.protocol
        val d = info.gatewayHost?.domain
        when (type) {
            0 -> { // record
                it.monthRecordQuery(p, d, regionRequest)
            }
            1 -> { // event
                it.monthEventQuery(p, d, regionRequest, )
            }
            else -> { // msg center event
                // Any type other than 0 or 1 lands here.
                it.msgCenterMonthEventQuery(p, d, regionRequest)
            }
        }
    }
}
