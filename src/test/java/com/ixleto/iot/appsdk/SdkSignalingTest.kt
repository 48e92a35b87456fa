package com.ixleto.iot.appsdk

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.utils.ZipBase64Util
import com.ixleto.iot.appsdk.libsignaling.enums.SigConnectStatusEnum
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp
import com.ixleto.iot.appsdk.libsignaling.session.IoTSignalingSessionMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingUserChannel
import com.ixleto.iot.appsdk.libuserdevicemgr.UserDeviceMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceListReq
import com.ixleto.iot.appsdk.standin.GatewayStandIn
import java.util.concurrent.CountDownLatch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import rtcx.im.sdk.SigConnection

/**
 * Job 3: after login the session manager opens the user and device channels; a service invoke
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

    /** The camera's side: answers each invoke with its (inflated) params, deflated again. */
    private fun startDevicePeer(received: MutableList<JSONObject>): SigConnection {
        val device = SigConnection.instance("", "", "pkCamcam01")
        device.SetMessageCallback { conn, message ->
            val req = JSON.parseObject(String(message.data))
            received.add(req)
            val params = JSON.parseObject(ZipBase64Util.decompress(req.getJSONObject("params").getString("compressData")))
            val reply = mapOf("id" to req.getString("id"), "method" to req.getString("method"), "code" to 200,
                "data" to mapOf("compress" to 1, "compressData" to ZipBase64Util.compress(params.toJSONString())))
            conn.SendMessage(2, message.cmdId, message.seq, "", JSON.toJSONBytes(reply), 5000)
        }
        device.Login("pkCamcam01", null) { _, _, _, _ -> }
        return device
    }

    @Test
    fun channelsLogInAndAnInvokeIsAnsweredWithDeflatedPayloads() {
        gateway = SdkTestSupport.startGateway()
        gateway.addAccount("ann@example.com", "pw1")
        gateway.addDevice("ann@example.com", "pkCam", "cam01")
        IoTSignalingSessionMgr.init(RuntimeEnvironment.getApplication())
        SdkTestSupport.selectCountryAndLogin("ann@example.com", "pw1")

        val listed = CountDownLatch(1)
        UserDeviceMgr.getDeviceList(DeviceListReq(1, 20), object : IoTCallback {
            override fun onResponse(request: IoTRequest, response: IoTResponse) = listed.countDown()
            override fun onFailure(request: IoTRequest?, exception: IoTSDKError) = listed.countDown()
        })
        SdkTestSupport.await(listed)
        val received = mutableListOf<JSONObject>()
        peer = startDevicePeer(received)
        val deadline = System.currentTimeMillis() + 10_000
        while (SignalingDeviceMgr.connectStatus != SigConnectStatusEnum.CONNECTED ||
            SignalingUserChannel.connectStatus != SigConnectStatusEnum.CONNECTED) {
            assertTrue("channels did not log in", System.currentTimeMillis() < deadline)
            Thread.sleep(20)
        }

        val text = "motion zone ".repeat(60)
        val rsp = SdkTestSupport.Result<SignallingRsp>()
        SignalingDeviceMgr.invokeThingService(1, "pkCam", "cam01", 0, "SetOsd", mapOf("text" to text), rsp, 5000)
        rsp.get()

        assertEquals(200, rsp.value!!.code)
        assertEquals(text, (rsp.value!!.data as Map<*, *>)["text"])
        val sent = received.single()
        assertEquals("thing.service.SetOsd", sent.getString("method"))
        assertEquals(1, sent.getJSONObject("params").getIntValue("compress"))
    }
}
