/*
 * Sends push-notification client registration and unregistration requests to the gateway through
 * authenticated calls. register fills the client version, OS version and collected client info
 * into the caller's request object inside a coroutine, then posts that object. unregister posts
 * with no body, and the deprecated overload only forwards to it.
 */
package com.ixleto.iot.appsdk.libaccount

import android.os.Build

import com.ixleto.iot.appsdk.libaccount.model.PushRegisterReq
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallbackWrapper
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libcommon.utils.SDKUtil
import com.ixleto.iot.appsdk.libcommon.utils.SystemUtil

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ThirdPushApi {

    @JvmStatic
    fun register(
        params: PushRegisterReq,
        callback: IoTCallback? = null
    ) {
        val callbackWrapper = IoTCallbackWrapper(callback)
        // GlobalScope with no dispatcher runs on Dispatchers.Default and is not tied to any
        // lifecycle, so the request continues even if the caller goes away.
        GlobalScope.launch {
            params.clientAppVersion = SDKUtil.sdkVersionName
            // The format is the SDK level, a dot, then the release string; for example, 33 and
            // "13" give "33.13".
            params.clientOsVersion =
                "${Build.VERSION.SDK_INT}.${Build.VERSION.RELEASE}"
            params.clientExt = JsonUtils.toJsonString(SystemUtil.collectClientInfo())
            GatewayAPIUtil.authRequest(
                "/client/pns/registerClient",
                params,
                callbackWrapper,
                null
            )
        }
    }

    @JvmStatic
    @JvmOverloads
    fun unregister(callback: IoTCallback? = null) {
        GatewayAPIUtil.authRequest(
            "/client/pns/unregisterClient",
            null,
            IoTCallbackWrapper(callback),
            null
        )
    }

    @Deprecated(
        "unregister(callback)",
        replaceWith = ReplaceWith(
            expression = "unregister(callback)",
            imports = ["com.ixleto.iot.appsdk.libaccount.ThirdPushApi.unregister"]
        )
    )
    @JvmStatic
    fun unregister(regId: String, callback: IoTCallback? = null) {
        unregister(callback)
    }

}
