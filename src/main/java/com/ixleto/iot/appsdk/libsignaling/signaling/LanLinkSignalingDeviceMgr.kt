/*
 * Provides the LAN device signaling channel. It takes the single address held in
 * signalAddressInfo, wraps it in a one-element list, serializes that to JSON and passes it through
 * buildSignalingConfig to open a SigConnection for the current user. The address must be set
 * before createSignalingClient is called, otherwise the call returns null. Nothing is persisted,
 * so clearCache has no work to do.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.DirectoryMgrUtils
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingChannelModeItemEnum
import com.ixleto.iot.appsdk.libsignaling.model.SignalAddressInfo
import rtcx.im.sdk.SigConnection

object LanLinkSignalingDeviceMgr : AbstractSignalingProtocol() {
    private const val TAG = "LanLinkSignalingDeviceMgr"

    /**
     * This is read on each createSignalingClient call, so assigning a new value affects only
     * connections created afterwards.
     */
    var signalAddressInfo: SignalAddressInfo? = null


    override fun clearCache() {
    }

    override fun createSignalingClient(): SigConnection? {
        IoTLogger.d(TAG, "createSignalingClient signalAddressInfo=$signalAddressInfo")
        // The local copy lets Kotlin smart-cast this mutable property to non-null.
        val signalAddressInfo = signalAddressInfo
        if (signalAddressInfo != null) {
            val singalAddress = mutableListOf(signalAddressInfo)

            return SigConnection.createClient(
                buildSignalingConfig(JsonUtils.toJsonString(singalAddress)),
                IoTUserInfoCenter.userId.toString(),
                DirectoryMgrUtils.AppCacheDir, ""
            )
        }
        return null
    }

    override fun getCurrentChannel(): SignalingChannelModeItemEnum {
        return SignalingChannelModeItemEnum.LAN_DEVICE_CHANNEL;
    }

    override fun getTAG(): String {
        return TAG
    }

    override fun getToken(): String {
        // A fixed token is used for this channel instead of the user's token.
        return "lan_device_token"
    }

}
