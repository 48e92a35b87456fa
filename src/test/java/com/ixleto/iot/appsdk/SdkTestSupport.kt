package com.ixleto.iot.appsdk

import android.app.Application
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.ixleto.iot.appsdk.libaccount.OpenAccount
import com.ixleto.iot.appsdk.libaccount.model.UserLoginReq
import com.ixleto.iot.appsdk.libaccount.model.UserLoginResp
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.config.IoTServiceHostMgr
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.utils.DirectoryMgrUtils
import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil
import com.ixleto.iot.appsdk.libsdkcfg.country.CountryMgr
import com.ixleto.iot.appsdk.libsignaling.RegionManager
import com.ixleto.iot.appsdk.standin.GatewayStandIn
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libsignaling.enums.SigConnectStatusEnum
import com.ixleto.iot.appsdk.libsignaling.session.IoTSignalingSessionMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingUserChannel
import com.ixleto.iot.appsdk.libuserdevicemgr.UserDeviceMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceListReq
import org.junit.Assert.assertTrue
import rtcx.im.sdk.SigConnection
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Starts the gateway stand-in and points the SDK at it the way an app configures the SDK. */
object SdkTestSupport {
    const val APP_KEY = "test-app"
    const val APP_SECRET = "test-secret"

    fun startGateway(): GatewayStandIn {
        val gateway = GatewayStandIn(APP_KEY, APP_SECRET)
        if (System.getProperty("sdk.log") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out
            com.ixleto.iot.appsdk.libcommon.log.IoTLogger.level = 0
        }
        val app = RuntimeEnvironment.getApplication()
        SharedPreferenceUtil.init(app)
        DirectoryMgrUtils.init(app)
        IoTCfgCenter.appKey = APP_KEY
        IoTCfgCenter.appSecret = APP_SECRET
        IoTCfgCenter.mobileUniqueId = "phone-1"
        IoTCfgCenter.platformEnv = "TEST"
        IoTCfgCenter.dataCenterSchema = "http"
        IoTCfgCenter.dataCenterDomain = gateway.hostPort
        // A fresh install: no data center chosen yet.
        IoTCfgCenter.IOT_COUNTRY = null
        IoTServiceHostMgr.REGION_ID = -1
        IoTServiceHostMgr.SERVICE_GATEWAY_DOMAIN = ""
        // The region list (5 min cache) named an earlier stand-in's address.
        RegionManager.mRegionAllCache.let { it.updateCache(kotlinx.coroutines.runBlocking { it.getCacheKey(emptyMap<Any, Any>()) }, null) }
        return gateway
    }

    /** Waits for the latch while letting main-thread callbacks run. */
    fun await(latch: CountDownLatch, seconds: Long = 20) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!latch.await(20, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue("timed out", System.currentTimeMillis() < end)
        }
    }

    class Result<T> : OnResultListener<T> {
        val latch = CountDownLatch(1)
        var value: T? = null
        var error: IoTSDKError? = null
        override fun onResult(result: T?) { value = result; latch.countDown() }
        override fun onError(error: IoTSDKError) { this.error = error; latch.countDown() }
        fun get(): Result<T> = also { await(latch) }
    }

    /**
     * A device on the in-memory signaling stand-in, logged in as productKey+deviceName: each
     * request it gets is recorded and answered with code 200 and what [answer] makes of it.
     */
    fun devicePeer(name: String, received: MutableList<JSONObject>, answer: (JSONObject) -> Any?): SigConnection {
        val device = SigConnection.instance("", "", name)
        device.SetMessageCallback { conn, message ->
            val req = JSON.parseObject(String(message.data))
            received.add(req)
            val reply = mapOf("id" to req.getString("id"), "method" to req.getString("method"), "code" to 200,
                "data" to answer(req))
            conn.SendMessage(2, message.cmdId, message.seq, "", JSON.toJSONBytes(reply), 5000)
        }
        device.Login(name, null) { _, _, _, _ -> }
        return device
    }

    /** Country, login and device list with the signaling session running; waits for both channels. */
    fun loginWithChannels(account: String, password: String) {
        IoTSignalingSessionMgr.init(RuntimeEnvironment.getApplication())
        // The session ignores a login less than 500 ms after the previous one (an earlier test's).
        Thread.sleep(600)
        selectCountryAndLogin(account, password)
        val listed = CountDownLatch(1)
        UserDeviceMgr.getDeviceList(DeviceListReq(1, 20), object : IoTCallback {
            override fun onResponse(request: IoTRequest, response: IoTResponse) = listed.countDown()
            override fun onFailure(request: IoTRequest?, exception: IoTSDKError) = listed.countDown()
        })
        await(listed)
        val deadline = System.currentTimeMillis() + 10_000
        while (SignalingDeviceMgr.connectStatus != SigConnectStatusEnum.CONNECTED ||
            SignalingUserChannel.connectStatus != SigConnectStatusEnum.CONNECTED) {
            assertTrue("channels did not log in", System.currentTimeMillis() < deadline)
            Thread.sleep(20)
        }
    }

    /** Data-center lookup for the country, then the signed account login. */
    fun selectCountryAndLogin(account: String, password: String): Result<UserLoginResp> {
        val country = Result<Boolean>()
        CountryMgr.setCountry(CountryMgr.COUNTRY_CHINA, country)
        country.get()
        val login = Result<UserLoginResp>()
        OpenAccount.login(UserLoginReq("EMAIL", account, "PASSWORD", password, null, account), login)
        return login.get()
    }
}
