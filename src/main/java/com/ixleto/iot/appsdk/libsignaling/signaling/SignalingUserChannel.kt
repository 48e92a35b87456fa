/*
 * Creates the user-level signaling connection, blocking the calling thread for up to 15 seconds
 * while an address list is obtained. A list cached in SharedPreferences is used at once; otherwise
 * an IO coroutine fetches one from SignalingAPIImpl, passes it to the same callback and caches it
 * if it parses to a non-empty JSON array. The callback builds the SigConnection and releases a
 * latch. After the wait, the abandoned flag stops late responses from building a client. A cached
 * list is then refreshed in the background for the next call.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import android.annotation.SuppressLint
import android.text.TextUtils
import com.ixleto.iot.appsdk.libapiclient.callback.ICallback
import com.ixleto.iot.appsdk.libapiclient.request.IRequest
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.DirectoryMgrUtils
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingChannelModeItemEnum
import com.ixleto.iot.appsdk.libsignaling.http.SignalingAPIImpl
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import rtcx.im.sdk.SigConnection

@SuppressLint("StaticFieldLeak")
object SignalingUserChannel : AbstractSignalingProtocol() {
    private const val TAG = "SignalingUserChannel"
    private const val SP_KEY_SIGNALING = "SP_KEY_SIGNALING"

    override fun clearCache() {
        SharedPreferenceUtil.remove(SP_KEY_SIGNALING)
    }

    override fun createSignalingClient(): SigConnection? {
        var sigConnection: SigConnection? = null
        // Set once the caller stops waiting; a later response then creates no client.
        var abandoned = false
        // A count of one lets whichever callback runs first release the waiting caller.
        val latch = CountDownLatch(1)
        val iCallback: ICallback = object : ICallback {
            override fun onFailure(
                request: IRequest?,
                exception: IoTSDKError
            ) {
                // A failure builds nothing, so the caller gets null.
                latch.countDown()
            }

            override fun onResponse(
                request: IRequest?,
                response: String
            ) {
                // Locking on the latch keeps the abandoned check and the sigConnection assignment
                // from interleaving with the caller marking the call abandoned.
                synchronized(latch) {
                    // An empty response, such as a fetch that failed or was rejected below, leaves
                    // sigConnection null.
                    if (!abandoned && !TextUtils.isEmpty(response)) {
                        val signalingConfig = buildSignalingConfig(response)
                        sigConnection = SigConnection.createClient(
                            signalingConfig,
                            IoTUserInfoCenter.userId.toString(),
                            DirectoryMgrUtils.AppCacheDir, ""
                        )
                    }
                }
                latch.countDown()
            }
        }
        // A cached server address is used right away and refreshed in the background afterwards
        val getSigServer = SharedPreferenceUtil.getString(SP_KEY_SIGNALING, "")
        val isExists = !TextUtils.isEmpty(getSigServer)
        if (isExists) {
            // This runs on the calling thread, so the latch is already at zero before await and no
            // waiting happens.
            iCallback.onResponse(null, getSigServer)
        } else {
            IoTLogger.i(TAG, "init user Signaling server")
            GlobalScope.launch(Dispatchers.IO) {
                val addr = SignalingAPIImpl.assignUserSignalingAddress("sig")
                var validAddr: String? = addr
                // A reply that parses to a null or empty list becomes null, so it is neither used
                // nor cached.
                if (!addr.isNullOrEmpty()) {
                    val list = JsonUtils.parseArray(addr)
                    if (list.isNullOrEmpty()) {
                        validAddr = null
                    }
                }
                // The callback is invoked before caching so the caller is released as early as
                // possible. An empty string still counts the latch down and yields null.
                iCallback.onResponse(null, validAddr ?: "")
                if (validAddr.isNullOrEmpty()) {
                    IoTLogger.e(getTAG(), "getSignalingServer failed $addr")
                } else {
                    SharedPreferenceUtil.putString(
                        SP_KEY_SIGNALING,
                        validAddr
                    )
                }
            }
        }
        try {
            // This returns after 15 seconds even if no response has arrived. Its boolean result is
            // ignored, so a timeout leaves sigConnection null.
            latch.await(15L, TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
            e.printStackTrace()
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt()
        }
        synchronized(latch) {
            // From here on, sigConnection can no longer change, so the value returned below is
            // stable.
            abandoned = true
        }
        if (isExists) {
            IoTLogger.i(TAG, "update user Signaling server")
            // The refresh only updates the cache for the next call; the connection returned now
            // still uses the old cached list.
            GlobalScope.launch(Dispatchers.IO) {
                val addr = SignalingAPIImpl.assignUserSignalingAddress("sig")
                var validAddr: String? = addr
                if (!addr.isNullOrEmpty()) {
                    val list = JsonUtils.parseArray(addr)
                    if (list.isNullOrEmpty()) {
                        validAddr = null
                    }
                }
                if (validAddr.isNullOrEmpty()) {
                    IoTLogger.e(getTAG(), "getSignalingServer failed $addr")
                } else {
                    SharedPreferenceUtil.putString(
                        SP_KEY_SIGNALING,
                        validAddr
                    )
                }
            }
        }
        return sigConnection
    }

    override fun getCurrentChannel(): SignalingChannelModeItemEnum {
        return SignalingChannelModeItemEnum.USER_CHANNEL;
    }

    override fun getTAG(): String {
        return TAG
    }

    override fun getToken(): String {
        return IoTUserInfoCenter.token
    }

}
