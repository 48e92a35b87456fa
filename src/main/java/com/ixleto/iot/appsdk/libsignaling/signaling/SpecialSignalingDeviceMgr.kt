/*
 * Special-device channel manager. It routes address lookups to the special-thing API with the
 * given group, iotId and region, uses a cache key distinct from SignalingDeviceMgr's, and
 * authenticates with the special token.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libsignaling.http.SignalingAPIImpl
import com.ixleto.iot.appsdk.libsignaling.model.SignalingAddressResp

object SpecialSignalingDeviceMgr : BaseSignalingDeviceMgr() {
    private const val TAG = "SpecialSignalingDeviceMgr"
    override suspend fun assignThingSignalingAddress(
        group: String,
        iotId: String,
        region: String
    ): SignalingAddressResp? {
        // Unlike SignalingDeviceMgr, the caller's group is passed through unchanged.
        return SignalingAPIImpl.assignSpecialThingSignalingAddress(group, iotId, region)
    }

    override fun getCacheKey(): String {
        return "SP_KEY_SPECIAL_SIGNALING_REGION"
    }

    override fun getTAG(): String {
        return TAG
    }

    override fun getToken(): String {
        return IoTUserInfoCenter.specialToken
    }
}
