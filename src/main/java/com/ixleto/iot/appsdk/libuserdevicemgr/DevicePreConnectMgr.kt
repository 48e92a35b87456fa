/*
 * Sends a live pre-connect signal to an online device at most once per 15-second window for each
 * product key, device name and lens. It stores the next allowed time in SharedPreferences, picks a
 * signaling channel, then invokes the pre-connect thing service.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil
import com.ixleto.iot.appsdk.libsignaling.enums.ThingInvokeServiceType
import com.ixleto.iot.appsdk.libsignaling.enums.ThingMediaGetProtocol
import com.ixleto.iot.appsdk.libsignaling.signaling.AbstractSignalingProtocol
import com.ixleto.iot.appsdk.libsignaling.signaling.LanLinkSignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SpecialSignalingDeviceMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo

object DevicePreConnectMgr {

    /**
     * Checked before SharedPreferences and keyed by iotId; a Long found here takes precedence over
     * the stored time.
     */
    private val preConnectTimes = mutableMapOf<String, Any>()

    /**
     * 设备预连接
     * @param deviceInfo
     */
    @kotlin.jvm.JvmStatic
    fun preConnect(deviceInfo: DeviceInfo) {
        preConnect(deviceInfo, 0, 0)
    }

    /**
     * 设备预连接
     * @param deviceInfo
     * @param lensId
     * @param streamChannelId
     */
    fun preConnect(deviceInfo: DeviceInfo, lensId: Int, streamChannelId: Int) {
        // A device whose status is not ONLINE is skipped, and no timestamp is written for it.
        if (deviceInfo.status == DeviceStatus.ONLINE.status) {
            // The parts have no separator, so productKey "pk", deviceName "d1" and lens 0 give
            // "SP_KEY_LIVE_PRE_CONNECTpkd10".
            val preConnectTimeCacheKey = "SP_KEY_LIVE_PRE_CONNECT" + deviceInfo.productKey + deviceInfo.deviceName + lensId
            val preConnectTime =
                (preConnectTimes[deviceInfo.iotId] as Long?)
                    ?: SharedPreferenceUtil.getLong(preConnectTimeCacheKey, -1)
            // 只有第一次直播或者时间超过一定时限才需要预连接(15s)
            if (preConnectTime <= 0 || preConnectTime < System.currentTimeMillis()) {
                // The deadline is written before the service call. A call at 1,000,000 ms stores
                // 1,015,000, and later calls before that time are skipped even if this invoke
                // fails. The -1 default from an empty store always passes.
                val nextPreConnectTime = System.currentTimeMillis() + 15 * 1000
                SharedPreferenceUtil.putLong(preConnectTimeCacheKey, nextPreConnectTime)

                var signalingDeviceMgr: AbstractSignalingProtocol = SignalingDeviceMgr
                // Special is tested before LAN, so a device that is both uses
                // SpecialSignalingDeviceMgr; all others fall back to SignalingDeviceMgr.
                if (deviceInfo.isSpecialDevice()) {
                    signalingDeviceMgr = SpecialSignalingDeviceMgr
                } else if (deviceInfo.isLanDevice()) {
                    signalingDeviceMgr = LanLinkSignalingDeviceMgr
                }
                // With deviceName "cam", lens 0 and channel 1, the Stream value is "cam_0_1" and
                // Channel is "1".
                signalingDeviceMgr.invokeThingService(
                    deviceInfo.productKey,
                    deviceInfo.deviceName,
                    lensId,
                    ThingInvokeServiceType.LIVE_PRE_CONNECT.identifier,
                    mapOf(
                        "Stream" to (deviceInfo.deviceName+"_"+lensId+"_"+streamChannelId),
                        "Channel" to streamChannelId.toString(),
                        "Protocol" to ThingMediaGetProtocol.RTC.type,
                        "App" to deviceInfo.productKey,
                    ),
                    null
                )
            }
        }
    }
}
