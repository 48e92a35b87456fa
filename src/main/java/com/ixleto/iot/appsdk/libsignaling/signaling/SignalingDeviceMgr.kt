/*
 * Device channel manager that asks the signaling API for a thing's address, supplies its own cache
 * key and authenticates with the user's token.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libsignaling.http.SignalingAPIImpl
import com.ixleto.iot.appsdk.libsignaling.model.SignalingAddressResp

object SignalingDeviceMgr : BaseSignalingDeviceMgr() {
    private const val TAG = "SignalingDeviceMgr"
    override suspend fun assignThingSignalingAddress(
        group: String,
        iotId: String,
        region: String
    ): SignalingAddressResp? {
        // The group parameter is ignored here; the group "sig" is always sent, unlike
        // SpecialSignalingDeviceMgr.
        return SignalingAPIImpl.assignThingSignalingAddress("sig", iotId, region)
    }

    override fun getCacheKey(): String {
        return "SP_KEY_SIGNALING_REGION"
    }

    override fun getTAG(): String {
        return TAG
    }

    override fun getToken(): String {
        return IoTUserInfoCenter.token
    }
}
