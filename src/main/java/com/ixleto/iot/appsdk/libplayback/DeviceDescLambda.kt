/*
 * Fetches a device's event or message description from the gateway of every region the device used
 * in the past day, with the queries run concurrently. Type 0 requests event descriptions; any
 * other type requests message descriptions. The callback gets the first non-null response in
 * region order. If every region returns null, it gets a placeholder response instead.
 */
package com.ixleto.iot.appsdk.libplayback

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libplayback.model.DeviceDescRsp
import com.ixleto.iot.appsdk.libplayback.model.DeviceEventDescReq
import com.ixleto.iot.appsdk.libplayback.model.DeviceMsgDescReq
import com.ixleto.iot.appsdk.libplayback.model.IDeviceDescReq
import com.ixleto.iot.appsdk.libsignaling.model.DeviceRegionInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

class DeviceDescLambda(private val manager: CloudPlaybackMgr, private val req: IDeviceDescReq, private val type: Int, private val callback: OnResultListenerWrapper<DeviceDescRsp>) {


    /**
     * Queries the gateway of one region; protocol and domain are passed as null when the region
     * has no gateway host.
     */
    private class DeviceDescItemLambda(private val info: DeviceRegionInfo, private val type: Int, private val manager: CloudPlaybackMgr, private val req: IDeviceDescReq) {

        suspend operator fun invoke() : DeviceDescRsp? {
            // The req must match the type, or the cast throws ClassCastException.
            return if (type == 0) {
                manager.playback.deviceEventDesc(info.gatewayHost?.protocol, info.gatewayHost?.domain, req as DeviceEventDescReq)
            } else {
                manager.playback.deviceMsgDesc(info.gatewayHost?.protocol, info.gatewayHost?.domain, req as DeviceMsgDescReq)
            }
        }

    }

    suspend operator fun invoke(scope: CoroutineScope) {
        // regions the device was in during the last 24 hours
        val nowTime = System.currentTimeMillis()
        // 1000 * 3600 * 24 = 86,400,000 ms, which fits in an Int and is widened to Long when
        // subtracted from nowTime.
        val regionList = manager.regionManager.getRegionListByTime(req.iotId, nowTime - 1000 * 3600 * 24, nowTime)
        // With no region in the window, no request is made and the error is reported instead.
        if (regionList.isNullOrEmpty()) {
            IoTLogger.e(manager.tag, "type=$type getDeviceDesc Selected time not in regions")
            callback.onError(IoTSDKError(ErrorCode.TIME_OUT_OF_REGION))
            return
        }
        val descJobs = regionList.map { regionInfo ->
            scope.async {
                DeviceDescItemLambda(regionInfo, type, manager, req).invoke()
            }
        }
        val rsp = DeviceDescRsp(0L)
        // awaitAll returns results in the same order as regionList, and it throws if any query
        // throws. If every query returns null, the DeviceDescRsp(0L) fallback is sent.
        val resultList = descJobs.awaitAll().filterNotNull()
        callback.onResult(resultList.firstOrNull() ?: rsp)
    }

}
