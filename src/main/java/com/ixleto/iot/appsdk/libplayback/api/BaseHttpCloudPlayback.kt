/*
 * Wraps cloud playback gateway endpoints as suspend calls. They cover events, monthly overviews,
 * the message center, pictures, recorded clips, playback URLs and batch deletion. Every method has
 * the same shape: it passes the caller's scheme and host, an endpoint path, a request object and
 * the expected response class to the shared BaseGatewayAPIUtil.authRequest. It then returns the
 * response data only if that data has the expected class. Most paths are literal strings, but four
 * come from the injected IVideoRecordAPI, so those routes depend on the implementation supplied.
 * No state is kept between calls beyond the two constructor dependencies.
 */
package com.ixleto.iot.appsdk.libplayback.api

import com.ixleto.iot.appsdk.libapiclient.utils.BaseGatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.constants.IVideoRecordAPI
import com.ixleto.iot.appsdk.libplayback.model.BatchDeleteRsp
import com.ixleto.iot.appsdk.libplayback.model.DeviceDescRsp
import com.ixleto.iot.appsdk.libplayback.model.DeviceEventDescReq
import com.ixleto.iot.appsdk.libplayback.model.DeviceMsgDescReq
import com.ixleto.iot.appsdk.libplayback.model.EventBatchDeleteReq
import com.ixleto.iot.appsdk.libplayback.model.EventQueryReq
import com.ixleto.iot.appsdk.libplayback.model.EventQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.GetPictureReq
import com.ixleto.iot.appsdk.libplayback.model.GetPictureRsp
import com.ixleto.iot.appsdk.libplayback.model.MonthQueryReq
import com.ixleto.iot.appsdk.libplayback.model.MonthQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.RecordDeleteReq
import com.ixleto.iot.appsdk.libplayback.model.RecordQueryReq
import com.ixleto.iot.appsdk.libplayback.model.RecordQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.VodUrlGetReq
import com.ixleto.iot.appsdk.libplayback.model.VodUrlRsp

/**
 * The class is open but its methods are not, so a subclass can add calls but cannot override
 * these. Both collaborators are fixed at construction and shared by every call.
 */
open class BaseHttpCloudPlayback constructor(
    private val mGatewayAPIUtil: BaseGatewayAPIUtil,
    private val mVideoRecordAPI: IVideoRecordAPI
) {

    /**
     * 获取事件描述接口
     */
    suspend fun deviceEventDesc(
        scheme: String?,
        host: String?,
        params: DeviceEventDescReq
    ): DeviceDescRsp? {
        // scheme and host may be null and are forwarded unchanged, so authRequest decides how a
        // null is handled. Nothing here catches exceptions, so anything authRequest throws reaches
        // the caller.
        val rsp = mGatewayAPIUtil.authRequest(
            scheme,
            host,
            "/client/vision/customer/event/desc",
            params,
            DeviceDescRsp::class.java
        )
        // The safe cast gives null in three cases: the response is missing, its data is null, or
        // the data is of another type. Callers cannot tell these cases apart from the return
        // value.
        return rsp.response?.data as? DeviceDescRsp
    }

    /**
     * 获取（每月）事件概览信息
     */
    suspend fun monthEventQuery(
        scheme: String?,
        host: String?,
        params: MonthQueryReq
    ): MonthQueryRsp? {
        // The same MonthQueryReq type is also sent by msgCenterMonthEventQuery and
        // monthRecordQuery, so only the path decides which monthly summary comes back.
        val rsp = mGatewayAPIUtil.authRequest(
            scheme,
            host,
            "/client/vision/customer/monthevent/query",
            params,
            MonthQueryRsp::class.java
        )
        return rsp.response?.data as? MonthQueryRsp
    }

    /**
     * 消息中心-按月查询消息
     */
    suspend fun msgCenterMonthEventQuery(
        scheme: String?,
        host: String?,
        params: MonthQueryReq
    ): MonthQueryRsp? {
        // This is the message-center form of the monthly query: it uses the same request and
        // response types as monthEventQuery but a different path.
        val rsp = mGatewayAPIUtil.authRequest(
            scheme,
            host,
            "/client/vision/customer/month/message/center/query",
            params,
            MonthQueryRsp::class.java
        )
        return rsp.response?.data as? MonthQueryRsp
    }

    /**
     * 获取事件消息的回放链接
     */
    suspend fun getEventPlayUrl(
        scheme: String?,
        host: String?,
        vodUrlGetReq: VodUrlGetReq
    ): VodUrlRsp? {
        // getVodPlayUrl sends the same VodUrlGetReq, but to a path taken from IVideoRecordAPI
        // instead of this fixed event path.
        val rsp = mGatewayAPIUtil.authRequest(
            scheme,
            host,
            "/client/vision/customer/vod/event/geturl",
            vodUrlGetReq,
            VodUrlRsp::class.java
        )
        return rsp.response?.data as? VodUrlRsp
    }

    /**
     * 批量删除事件
     */
    suspend fun eventBatchDelete(
        scheme: String?,
        host: String?,
        eventBatchDeleteReq: EventBatchDeleteReq
    ): BatchDeleteRsp? {
        // BatchDeleteRsp is also returned by msgBatchDelete and recordDelete, so one handler can
        // process the result of every delete call.
        val rsp = mGatewayAPIUtil.authRequest(
            scheme,
            host,
            "/client/vision/customer/event/batchdelete",
            eventBatchDeleteReq,
            BatchDeleteRsp::class.java
        )
        return rsp.response?.data as? BatchDeleteRsp
    }

    /**
     * 查询指定时间段内的事件
     */
    suspend fun eventQuery(
        scheme: String?,
        host: String?,
        request: EventQueryReq
    ): EventQueryRsp? {
        // EventQueryReq and EventQueryRsp are shared with msgCenterEventQuery; the two calls
        // differ only in the endpoint path.
        val rsp = mGatewayAPIUtil.authRequest(
            scheme,
            host,
            "/client/vision/customer/event/query",
            request,
            EventQueryRsp::class.java
        )
        return rsp.response?.data as? EventQueryRsp
    }

    /**
     * 批量查询图片信息
     */
    suspend fun getPictureById(
        scheme: String?,
        host: String?,
        reqParams: GetPictureReq
    ): GetPictureRsp? {
        // The request object is forwarded as given, so any limit on how many ids it may hold is
        // enforced only by the server, if at all.
        val rsp = mGatewayAPIUtil.authRequest(
            scheme,
            host,
            "/client/vision/customer/picture/querybyids",
            reqParams,
            GetPictureRsp::class.java
        )
        return rsp.response?.data as? GetPictureRsp
    }

    /**
     * 获取消息中心事件描述接口
     */
    suspend fun deviceMsgDesc(
        scheme: String?,
        host: String?,
        params: DeviceMsgDescReq
    ): DeviceDescRsp? {
        // Returns the same DeviceDescRsp as deviceEventDesc but takes a DeviceMsgDescReq, so a
        // description result can be handled the same way whichever source it came from.
        val rsp = mGatewayAPIUtil.authRequest(
            scheme,
            host,
            "/client/vision/customer/message/center/desc",
            params,
            DeviceDescRsp::class.java
        )
        return rsp.response?.data as? DeviceDescRsp
    }

    /**
     * 点播-查询指定时间内的某个通道的录像片段
     */
    suspend fun recordQuery(
        scheme: String?,
        host: String?,
        request: RecordQueryReq
    ): RecordQueryRsp? {
        // The path is read from the injected IVideoRecordAPI on each call, so supplying a
        // different implementation redirects this query without changing this class.
        val rsp = mGatewayAPIUtil.authRequest(
            scheme,
            host,
            mVideoRecordAPI.RECORD_QUERY,
            request,
            RecordQueryRsp::class.java
        )
        return rsp.response?.data as? RecordQueryRsp
    }

    /**
     * 获取云录播放链接
     */
    suspend fun getVodPlayUrl(
        scheme: String?,
        host: String?,
        vodUrlGetReq: VodUrlGetReq
    ): VodUrlRsp? {
        // Like recordQuery, this call takes its path from IVideoRecordAPI.
        val rsp = mGatewayAPIUtil.authRequest(
            scheme,
            host,
            mVideoRecordAPI.GET_VOD_PLAY_URL,
            vodUrlGetReq,
            VodUrlRsp::class.java
        )
        return rsp.response?.data as? VodUrlRsp
    }

    /**
     * 云录-按月查询录像
     */
    suspend fun monthRecordQuery(
        scheme: String?,
        host: String?,
        monthQueryReq: MonthQueryReq
    ): MonthQueryRsp? {
        // Shares its request and response types with monthEventQuery; the injected path alone
        // selects recorded-video months.
        val rsp = mGatewayAPIUtil.authRequest(
            scheme,
            host,
            mVideoRecordAPI.MONTH_RECORD_QUERY,
            monthQueryReq,
            MonthQueryRsp::class.java
        )
        return rsp.response?.data as? MonthQueryRsp
    }

    /**
     * 消息中心-批量删除消息
     */
    suspend fun msgBatchDelete(
        scheme: String?,
        host: String?,
        params: EventBatchDeleteReq
    ): BatchDeleteRsp? {
        // Takes the same EventBatchDeleteReq type as eventBatchDelete, so one request built by a
        // caller can target either list.
        val rsp = mGatewayAPIUtil.authRequest(
            scheme,
            host,
            "/client/vision/customer/message/center/batchdelete",
            params,
            BatchDeleteRsp::class.java
        )
        return rsp.response?.data as? BatchDeleteRsp
    }

    /**
     * 云录-多视频删除视频
     */
    suspend fun recordDelete(
        scheme: String?,
        host: String?,
        recordDeleteReq: RecordDeleteReq
    ): BatchDeleteRsp? {
        // Uses its own RecordDeleteReq but returns the shared BatchDeleteRsp.
        val rsp = mGatewayAPIUtil.authRequest(
            scheme,
            host,
            mVideoRecordAPI.RECORD_DELETE,
            recordDeleteReq,
            BatchDeleteRsp::class.java
        )
        return rsp.response?.data as? BatchDeleteRsp
    }

    /**
     * 消息中心-查询指定时间段内的全部消息
     */
    suspend fun msgCenterEventQuery(
        scheme: String?,
        host: String?,
        request: EventQueryReq
    ): EventQueryRsp? {
        val rsp = mGatewayAPIUtil.authRequest(
            scheme,
            host,
            "/client/vision/customer/message/center/event/query",
            request,
            EventQueryRsp::class.java
        )
        // As in every method here, null covers a missing response, null data and data of the wrong
        // type alike.
        return rsp.response?.data as? EventQueryRsp
    }

}
