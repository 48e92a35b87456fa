/*
 * Exposes SD-card recording and event queries as static calls that forward each request and
 * listener unchanged to one SDCardServiceBase bound to LanLinkSignalingDeviceMgr. Each call
 * returns once it has forwarded the request, and results reach the caller only through the
 * listener. The base is built on the first call to any of the four methods and reused afterwards,
 * so no setup call is needed.
 */
package com.ixleto.iot.appsdk.libplayback

import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libplayback.model.EventQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.MonthQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.RecordFileQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.RecordQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.SDCardEventQueryReq
import com.ixleto.iot.appsdk.libplayback.model.SDCardRecordMonthQueryReq
import com.ixleto.iot.appsdk.libplayback.model.SDCardRecordQueryReq
import com.ixleto.iot.appsdk.libsignaling.signaling.LanLinkSignalingDeviceMgr

import kotlin.Lazy

object LanDeviceSDCardService {
    /**
     * The default lazy mode is synchronized, so threads racing on the first query still share one
     * instance.
     */
    private val serviceLazy: Lazy<SDCardServiceBase> = lazy {
        createService()
    }

    private fun createService(): SDCardServiceBase {
        return SDCardServiceBase(LanLinkSignalingDeviceMgr)
    }

    @JvmStatic
    fun recordFileQuery(
        params: SDCardRecordQueryReq,
        listener: OnResultListener<RecordFileQueryRsp>
    ) {
        serviceLazy.value.recordFileQuery(params, listener)
    }

    @JvmStatic
    fun recordTimeQuery(
        params: SDCardRecordQueryReq,
        listener: OnResultListener<RecordQueryRsp>
    ) {
        serviceLazy.value.recordTimeQuery(params, listener)
    }

    @JvmStatic
    fun monthRecordQuery(
        monthQueryReq: SDCardRecordMonthQueryReq,
        listener: OnResultListener<MonthQueryRsp>
    ) {
        serviceLazy.value.monthRecordQuery(monthQueryReq, listener)
    }

    @JvmStatic
    fun eventTimeQuery(
        params: SDCardEventQueryReq,
        listener: OnResultListener<EventQueryRsp>
    ) {
        serviceLazy.value.eventTimeQuery(params, listener)
    }
}
