package com.dratanex.device.mqtt

import android.os.Looper
import com.dratanex.device.mqtt.adapter.rtcx.RtcxMqttSdkAdapter
import com.dratanex.device.mqtt.core.MqttAppManager
import com.dratanex.device.mqtt.core.MqttAppSessionConfig
import com.dratanex.device.mqtt.core.MqttReceiveMessage
import com.dratanex.device.mqtt.core.MqttSendResult
import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.SdkTestSupport
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.session.IoTSignalingSessionMgr
import com.ixleto.iot.appsdk.standin.GatewayStandIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import rtcx.im.sdk.SigConnection
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * A device session over MqttAppManager and the RTCX adapter subscribes the
 * device, sets a property, calls a service and gets a device event, each delivered to the
 * session's flows (the cloud and the device are the SDK's stand-ins).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RtcxMqttSessionTest {
    private lateinit var gateway: GatewayStandIn
    private var peer: SigConnection? = null
    private val scope = CoroutineScope(Dispatchers.Default)

    @After
    fun tearDown() {
        scope.cancel()
        // peer stays null when the test stops before devicePeer returns, and then its Destroy is
        // skipped.
        peer?.Destroy()
        IoTSignalingSessionMgr.uninit()
        gateway.close()
    }

    private fun <T> waitFor(items: Collection<T>, what: String, match: (T) -> Boolean): T {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            items.firstOrNull(match)?.let { return it }
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    @Test
    fun sessionSubscribesSetsCallsAndReceivesEvents() = runBlocking {
        gateway = SdkTestSupport.startGateway()
        gateway.addAccount("ann@example.com", "pw1")
        val camera = gateway.addDevice("ann@example.com", "pkCam", "cam01")
        camera.properties["powerstate"] = 0
        gateway.setTsl("pkCam", """{"services":[{"identifier":"Reboot","name":"Reboot","method":"thing.service.Reboot",
            "required":false,"callType":"async"}],"properties":[{"identifier":"powerstate","name":"Power",
            "accessMode":"rw","required":false,"dataType":{"type":"bool","specs":{}}}],"events":[]}""")
        SdkTestSupport.loginWithChannels("ann@example.com", "pw1")
        val received = mutableListOf<JSONObject>()
        // The peer's id is the product key and device name joined with no separator. The session
        // below uses the same two joined by an underscore as its source id.
        peer = SdkTestSupport.devicePeer("pkCamcam01", received) { mapOf("done" to true) }

        val app = RuntimeEnvironment.getApplication()
        val manager = MqttAppManager.getInstance()
        assertTrue(manager.installAdapter("rtcx", RtcxMqttSdkAdapter(app)).isSuccess)
        assertTrue(manager.init("rtcx", app, MqttAppSessionConfig("tcp://127.0.0.1:1", "connect", "ann", "token")).isSuccess)
        assertTrue(manager.connect("rtcx").isSuccess)

        val session = MqttDeviceSessionRepository(manager).createRtcxDeviceSession("pkCam", "cam01", "pkCam_cam01")
        val results = ConcurrentLinkedQueue<MqttSendResult>()
        val messages = ConcurrentLinkedQueue<MqttReceiveMessage>()
        scope.launch { session.sendResultsFlow.collect { results += it } }
        scope.launch { session.receiveMessagesFlow.collect { messages += it } }
        // These collectors start dispatched on Default rather than undispatched, so this pause
        // gives them time to subscribe before the first request.
        Thread.sleep(100)

        val subscribe = session.subscribe()
        assertEquals(0, subscribe.rc)
        assertEquals(0, waitFor(results, "subscribe result") { it.requestId == subscribe.requestId }.code)

        val set = session.sendDeviceMessage("""{"powerstate":1}""", MqttDeviceMessageAction.SET_PROPERTY)
        assertEquals(0, waitFor(results, "set result") { it.requestId == set.requestId }.code)
        // The set reaches the device: its stored powerstate goes from the 0 set above to 1.
        assertEquals(1, camera.properties["powerstate"])
        // The cloud's property-change push comes to the session as a device event.
        waitFor(messages, "property change") { it.extras["eventType"] == "DEVICE_THING_PROPERTIES_CHANGE" }

        // A service call without an identifier is refused; with one it reaches the device.
        val refused = session.sendDeviceMessage("""{"delay":0}""", MqttDeviceMessageAction.CALL_SERVICE)
        // A CALL_SERVICE sent before any identifier is set is expected to come back with result
        // code -5016 instead of reaching the device.
        assertEquals(-5016, waitFor(results, "refused call") { it.requestId == refused.requestId }.code)
        session.updateParams(identifier = "Reboot")
        val call = session.sendDeviceMessage("""{"delay":0}""", MqttDeviceMessageAction.CALL_SERVICE)
        val callResult = waitFor(results, "call result") { it.requestId == call.requestId }
        assertEquals(0, callResult.code)
        // received is a plain list filled by the peer. By the time the call's result has arrived,
        // the Reboot method is expected to be in it.
        assertTrue(received.any { it.getString("method") == "thing.service.Reboot" })

        // A batch event pushed by the gateway is expected to reach the session as a message of
        // type rtcx.device.event, carrying the session's source id.
        gateway.push(camera, SignalingCmdDef.THING_EVENT_BATCH_NOTIFY, "e1", mapOf("identifier" to "Motion"))
        val event = waitFor(messages, "device event") { it.extras["eventType"] == "DEVICE_THING_EVENTS_NOTIFY" }
        assertEquals("rtcx.device.event", event.type)
        assertEquals("pkCam_cam01", event.sourceId)
        manager.uninstallAdapter("rtcx")
        // Idles the main looper once more so work posted during uninstall runs before tearDown.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
