package com.ixleto.iot.appsdk

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil
import com.ixleto.iot.appsdk.libcommon.utils.ZipBase64Util
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp
import com.ixleto.iot.appsdk.libsignaling.session.IoTSignalingSessionMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingDeviceMgr
import com.ixleto.iot.appsdk.standin.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import rtcx.im.sdk.SigConnection

/**
 * After login the session manager opens the user and device channels; a service invoke
 * with a large payload goes out deflated to the device (a peer on the in-memory signaling
 * stand-in), whose deflated reply comes back inflated to the caller.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SdkSignalingTest {
    private lateinit var gateway: GatewayStandIn
    private var peer: SigConnection? = null

    @After
    fun tearDown() {
        peer?.Destroy()
        IoTSignalingSessionMgr.uninit()
        gateway.close()
    }

    @Test
    fun channelsLogInAndAnInvokeIsAnsweredWithDeflatedPayloads() {
        gateway = SdkTestSupport.startGateway()
        gateway.addAccount("ann@example.com", "pw1")
        gateway.addDevice("ann@example.com", "pkCam", "cam01")
        SdkTestSupport.loginWithChannels("ann@example.com", "pw1")
        val received = mutableListOf<JSONObject>()
        // The camera answers with its (inflated) params, deflated again.
        peer = SdkTestSupport.devicePeer("pkCamcam01", received) { req ->
            val params = ZipBase64Util.decompress(req.getJSONObject("params").getString("compressData"))
            mapOf("compress" to 1, "compressData" to ZipBase64Util.compress(JSON.parseObject(params).toJSONString()))
        }

        val text = "motion zone ".repeat(60)
        val rsp = SdkTestSupport.Result<SignallingRsp>()
        SignalingDeviceMgr.invokeThingService(1, "pkCam", "cam01", 0, "SetOsd", mapOf("text" to text), rsp, 5000)
        rsp.get()

        assertEquals(200, rsp.value!!.code)
        assertEquals(text, (rsp.value!!.data as Map<*, *>)["text"])
        val sent = received.single { it.getString("method") == "thing.service.SetOsd" }
        assertEquals(1, sent.getJSONObject("params").getIntValue("compress"))

        // A device that is not online never answers: the caller gets the reply timeout.
        peer?.Destroy()
        val late = SdkTestSupport.Result<SignallingRsp>()
        SignalingDeviceMgr.invokeThingService(0, "pkCam", "cam01", 0, "Reboot", null, late, 500)
        assertEquals(ErrorCode.SIGNALING_RSP_TIMEOUT.code, late.get().error!!.code)

        // After a restart (stored regions not read yet), saving a new device's region keeps the others.
        val stored = SharedPreferenceUtil.getString(SignalingDeviceMgr.getCacheKey())
        SignalingDeviceMgr.clearCache()
        SharedPreferenceUtil.putString(SignalingDeviceMgr.getCacheKey(), stored)
        SignalingDeviceMgr.saveDstUserIdRegion("pkDoordoor01", "east", "pkDoor_door01")
        assertEquals("local", SignalingDeviceMgr.getRegion("pkCam_cam01"))
    }
}
