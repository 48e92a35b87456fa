/*
 * Static cloud-playback entry points that forward play-URL, month, record-list and delete requests
 * to one CloudPlaybackMgr. The manager is built with SpecialRegionManager and
 * SpecialHttpCloudPlayback. Each method passes its request and listener through unchanged, and
 * results come back only through the listener. The manager is created on first use and shared by
 * all four calls.
 */
package com.ixleto.iot.appsdk.libplayback

import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libplayback.api.SpecialHttpCloudPlayback
import com.ixleto.iot.appsdk.libplayback.model.MonthQueryReq
import com.ixleto.iot.appsdk.libplayback.model.MonthQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.RecordDeleteReq
import com.ixleto.iot.appsdk.libplayback.model.RecordQueryReq
import com.ixleto.iot.appsdk.libplayback.model.RecordQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.VodUrlGetReq
import com.ixleto.iot.appsdk.libplayback.model.VodUrlRsp
import com.ixleto.iot.appsdk.libsignaling.SpecialRegionManager

import kotlin.Lazy

object SpecialCloudPlayback {
    /**
     * TAG is declared below this field. This works only because the lazy block runs after the
     * object has set TAG, and an eager initializer here would pass a null TAG.
     */
    private val managerLazy: Lazy<CloudPlaybackMgr> = lazy {
        CloudPlaybackMgr(
            TAG,
            SpecialRegionManager, SpecialHttpCloudPlayback)
    }

    private val TAG: String = "SpecialCloudPlayback"

    /**
     * vodUrlGetReq获取播放地址
     */
    @JvmStatic
    fun getVodPlayUrl(
        vodUrlGetReq: VodUrlGetReq,
        listener: OnResultListener<VodUrlRsp>
    ) {
        managerLazy.value.getVodPlayUrl(vodUrlGetReq, listener)
    }

    @JvmStatic
    fun monthRecordQuery(
        monthQueryReq: MonthQueryReq,
        listener: OnResultListener<MonthQueryRsp>
    ) {
        managerLazy.value.monthRecordQuery(monthQueryReq, listener)
    }

    @JvmStatic
    fun recordQuery(params: RecordQueryReq, listener: OnResultListener<RecordQueryRsp>) {
        managerLazy.value.recordQuery(params, listener)
    }

    /**
     * recordDeleteReq删除录像
     */
    @JvmStatic
    fun recordDelete(
        recordDeleteReq: RecordDeleteReq,
        listener: OnResultListener<Any>
    ) {
        managerLazy.value.recordDelete(recordDeleteReq, listener)
    }
}
