package com.ixleto.iot.appsdk.libplayback

import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libplayback.api.HttpCloudPlayback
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
import com.ixleto.iot.appsdk.libsignaling.RegionManager
import kotlin.jvm.JvmStatic

/**
 * Object-style entry point; every call delegates to one manager created on first use.
 */
object CloudPlayback {
    private val logTag = CloudPlayback.javaClass.simpleName

    /**
     * Kotlin's default lazy mode is synchronized, so only one manager is built even if the first
     * calls race.
     */
    private val playbackMgrLazy: Lazy<CloudPlaybackMgr> = lazy { createPlaybackMgr() }

    private val playbackMgr: CloudPlaybackMgr
        get() = playbackMgrLazy.value

    /**
     * Each call builds a fresh manager, which is not the instance used by this object's own
     * methods.
     */
    fun createPlaybackMgr(): CloudPlaybackMgr {
        return CloudPlaybackMgr(
                groupKey = logTag,
                regionManager = RegionManager,
                cloudPlaybackAPI = HttpCloudPlayback
        )
    }


    /**
     * 查询事件列表
     * @param params ([EventQueryReq])
     * @param listener ([OnResultListener])
     */
    fun eventQuery(params: EventQueryReq, listener: OnResultListener<EventQueryRsp>) {
        // Without @JvmStatic, Java callers reach this method through CloudPlayback.INSTANCE.
        playbackMgr.eventQuery(params, listener)
    }

    /**
     * 查询事件列表(消息中心专用)
     * @param params ([EventQueryReq])
     * @param listener ([OnResultListener])
     */
    @JvmStatic
    fun msgCenterEventQuery(params: EventQueryReq, listener: OnResultListener<EventQueryRsp>) {
        // Uses the manager's message-center query rather than the plain event query.
        playbackMgr.msgCenterEventQuery(params, listener)
    }

    /**
     * 查询事件总列表
     * @param params ([EventQueryReq])
     * @param listener ([OnResultListener])
     */
    @JvmStatic
    fun allEventQuery(params: EventQueryReq, listener: OnResultListener<EventQueryRsp>) {
        // Has no request of its own; it is the same call as msgCenterEventQuery.
        msgCenterEventQuery(params, listener)
    }


    /**
     * 查询录像列表
     * @param params ([RecordQueryReq])
     * @param listener ([OnResultListener])
     */
    fun recordQuery(params: RecordQueryReq, listener: OnResultListener<RecordQueryRsp>) {
        playbackMgr.recordQuery(params, listener)
    }

    /**
     * 批量删除事件
     * @param [iotId] 设备编码
     * @param [eventList] 需要删除的事件列表
     * @param listener ([OnResultListener])
     */
    fun eventBatchDelete(iotId: String, eventList: List<TimelineEventInfo>, listener: OnResultListener<Any>) {
        playbackMgr.eventBatchDelete(iotId, eventList, listener)
    }

    /**
     * 批量删除事件
     * @param [eventBatchDeleteReq] 删除请求body
     * @param [listener] 删除事件监听
     */
    @JvmStatic
    fun eventBatchDelete(eventBatchDeleteReq: EventBatchDeleteReq, listener: OnResultListener<Any>) {
        // Sends a caller-built request body as is, instead of building one from an iotId and an
        // event list.
        playbackMgr.batchDelete(0, eventBatchDeleteReq, listener, null)
    }


    /**
     *  删除消息信息
     * @param iotId 设备ID
     * @param eventList 事件信息
     * @param listener 删除回调
     */
    fun msgBatchDelete(iotId: String, eventList: List<TimelineEventInfo>, listener: OnResultListener<Any>) {
        // Same inputs as eventBatchDelete, but routed to the manager's message delete.
        playbackMgr.msgBatchDelete(iotId, eventList, listener)
    }


    /**
     * 删除设备云录制视频信息
     * @param recordDeleteReq 删除视频请求bean
     * @param listener 删除回调
     */
    fun recordDelete(recordDeleteReq: RecordDeleteReq, listener: OnResultListener<Any?>) {
        playbackMgr.recordDelete(recordDeleteReq, listener)
    }


    /**
     * 获取视频月份
     * @param monthQueryReq
     * @param listener
     */
    fun monthRecordQuery(monthQueryReq: MonthQueryReq, listener: OnResultListener<MonthQueryRsp>) {
        playbackMgr.monthRecordQuery(monthQueryReq, listener)
    }

    /**
     * 获取事件月份
     * @param monthQueryReq 月份查询bean
     * @param listener 请求回调
     */
    fun monthEventQuery(monthQueryReq: MonthQueryReq, listener: OnResultListener<MonthQueryRsp>) {
        playbackMgr.monthEventQuery(monthQueryReq, listener)
    }

    /**
     * 获取事件月份(消息中心专用)
     * @param monthQueryReq 月份查询bean
     * @param listener 请求回调
     */
    fun msgEventMonthQuery(monthQueryReq: MonthQueryReq, listener: OnResultListener<MonthQueryRsp>) {
        // Message-center version of monthEventQuery.
        playbackMgr.msgEventMonthQuery(monthQueryReq, listener)
    }


    /**
     * 获取设备回看播放链接(设备录像)
     * @param vodUrlGetReq ([VodUrlGetReq])
     * @param listener ([OnResultListener])
     */
    fun getVodPlayUrl(vodUrlGetReq: VodUrlGetReq, listener: OnResultListener<VodUrlRsp>) {
        // Returns a playback URL for device recordings; getEventPlayUrl covers events.
        playbackMgr.getVodPlayUrl(vodUrlGetReq, listener)
    }


    /**
     * 获取设备回看播放链接（事件）
     * @param vodUrlGetReq 查询url请求体
     * @param listener 监听回调
     */
    fun getEventPlayUrl(vodUrlGetReq: VodUrlGetReq, listener: OnResultListener<VodUrlRsp>) {
        playbackMgr.getEventPlayUrl(vodUrlGetReq, listener)
    }


    /**
     * 获取设备描述信息
     * @param descReq  获取事件描述文件入参
     * @param listener 事件描述文件监听回调
     */
    fun getDeviceEventDesc(descReq: DeviceEventDescReq, listener: OnResultListener<DeviceDescRsp>) {
        playbackMgr.getDeviceEventDesc(descReq, listener)
    }

    /**
     * 获取消息描述信息
     * @param descReq  获取消息描述文件入参
     * @param listener 描述文件监听回调
     */
    fun getDeviceMsgDesc(descReq: DeviceMsgDescReq, listener: OnResultListener<DeviceDescRsp>) {
        playbackMgr.getDeviceMsgDesc(descReq,listener)
    }

}
