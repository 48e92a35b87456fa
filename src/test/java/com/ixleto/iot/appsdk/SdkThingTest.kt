/*
 * Drives a PanelDevice against a local gateway through a full thing-model round trip, then checks
 * how PTZPresetMgr merges a new preset with the stored ones. Each test starts the gateway,
 * registers an account and a device, and logs in through SdkTestSupport. It then waits on each
 * asynchronous panel callback through a Completion latch before asserting. The first test also
 * connects a device-side signaling peer that records the requests it is sent and replies with
 * done=true. tearDown destroys that peer, uninitializes the signaling session manager and closes
 * the gateway, so the next test starts with no session left.
 */
package com.ixleto.iot.appsdk

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp
import com.ixleto.iot.appsdk.libsignaling.session.IoTSignalingSessionMgr
import com.ixleto.iot.appsdk.libthing.PTZPresetMgr
import com.ixleto.iot.appsdk.libthing.PanelDevice
import com.ixleto.iot.appsdk.libthing.callback.IPanelCallback
import com.ixleto.iot.appsdk.libthing.callback.IPanelEventCallback
import com.ixleto.iot.appsdk.libthing.callback.SubscribeEventTypeEnum
import com.ixleto.iot.appsdk.libthing.model.PTZPresetReq
import com.ixleto.iot.appsdk.libthing.model.PTZPresetRspItem
import com.ixleto.iot.appsdk.standin.GatewayStandIn
import java.util.concurrent.CountDownLatch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import rtcx.im.sdk.SigConnection

/** The thing model of one camera — init, get and set properties, invoke a service, events. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SdkThingTest {
    private lateinit var gateway: GatewayStandIn
    private var peer: SigConnection? = null

    /**
     * Runs after each test; peer stays null in the preset test, so the safe call skips it there.
     */
    @After
    fun tearDown() {
        peer?.Destroy()
        IoTSignalingSessionMgr.uninit()
        gateway.close()
    }

    /**
     * Holds one IPanelCallback answer: onComplete stores the success flag and payload, then counts
     * the latch down. get() waits on that latch and returns this same object, so a test can chain
     * construction, call and result in one expression.
     */
    private class Completion : IPanelCallback {
        val latch = CountDownLatch(1)
        var ok = false
        var result: Any? = null
        override fun onComplete(bSuc: Boolean, any: Any?) { ok = bSuc; result = any; latch.countDown() }
        fun get() = also { SdkTestSupport.await(latch) }
    }

    @Test
    fun propertiesServicesAndEvents() {
        gateway = SdkTestSupport.startGateway()
        gateway.addAccount("ann@example.com", "pw1")
        val camera = gateway.addDevice("ann@example.com", "pkCam", "cam01")
        // Seeds the device's stored power state so the panel's first read after init can be
        // checked as 0.
        camera.properties["powerstate"] = 0
        // The thing model declares one async service, Reboot, and one read-write bool property,
        // powerstate; supportService and the property reads below rely on it.
        gateway.setTsl("pkCam", """{"services":[{"identifier":"Reboot","name":"Reboot","method":"thing.service.Reboot",
            "required":false,"callType":"async"}],"properties":[{"identifier":"powerstate","name":"Power",
            "accessMode":"rw","required":false,"dataType":{"type":"bool","specs":{}}}],"events":[]}""")
        SdkTestSupport.loginWithChannels("ann@example.com", "pw1")
        val received = mutableListOf<JSONObject>()
        // The peer id joins product key and device name with no separator; received collects the
        // requests the peer gets, and the lambda supplies the reply data checked after
        // invokeService.
        peer = SdkTestSupport.devicePeer("pkCamcam01", received) { mapOf("done" to true) }

        // Here the id joins product key and device name with an underscore, unlike the peer id
        // above.
        val panel = PanelDevice("pkCam_cam01", "pkCam", "cam01")
        // The supportService and getPropertyValue assertions below read what this init loaded, and
        // property values come back as strings.
        assertTrue(Completion().also { panel.init(null, it) }.get().ok)
        assertTrue(panel.supportService("Reboot"))
        assertEquals("0", panel.getPropertyValue("powerstate")!!.value)

        // Answered when the cloud's property-change push for this request arrives.
        val set = Completion().also { panel.setProperties(mapOf("powerstate" to 1), it) }.get()
        assertTrue(set.ok)
        // Both sides change: the panel caches the string "1", and the device record holds the
        // integer 1.
        assertEquals("1", panel.getPropertyValue("powerstate")!!.value)
        assertEquals(1, camera.properties["powerstate"])

        val invoke = Completion().also { panel.invokeService("Reboot", mapOf("delay" to 0), it) }.get()
        assertTrue(invoke.ok)
        // The callback payload is the raw SignallingRsp, and its data is the map returned by the
        // peer's lambda.
        assertEquals(true, ((invoke.result as SignallingRsp).data as Map<*, *>)["done"])
        // Confirms that the request reached the device under the method name the thing model gives
        // Reboot.
        assertTrue(received.any { it.getString("method") == "thing.service.Reboot" })

        val events = CountDownLatch(1)
        var eventType: SubscribeEventTypeEnum? = null
        panel.subscribeEvent(object : IPanelEventCallback {
            override fun onNotify(iotId: String, eventType0: SubscribeEventTypeEnum, data: Any?) {
                eventType = eventType0
                events.countDown()
            }
        })
        // A batch event push for this camera has to reach the subscriber as
        // DEVICE_THING_EVENTS_NOTIFY.
        gateway.push(camera, SignalingCmdDef.THING_EVENT_BATCH_NOTIFY, "e1", mapOf("identifier" to "Motion"))
        SdkTestSupport.await(events)
        assertEquals(SubscribeEventTypeEnum.DEVICE_THING_EVENTS_NOTIFY, eventType)

        // A panel built from a device's keys sets a property before its init: the request names that device.
        val hall = gateway.addDevice("ann@example.com", "pkCam", "cam02")
        // There is no init call here: the panel is built straight from hall's iotId, and the write
        // has to land on cam02's record.
        assertTrue(Completion().also { PanelDevice(hall.iotId, "pkCam", "cam02").setProperties(mapOf("powerstate" to 1), it) }.get().ok)
        assertEquals(1, hall.properties["powerstate"])
    }

    @Test
    fun addingAPresetKeepsTheStoredPresets() {
        gateway = SdkTestSupport.startGateway()
        gateway.addAccount("ann@example.com", "pw1")
        val camera = gateway.addDevice("ann@example.com", "pkCam", "cam03")
        // Stores one preset, Door at 10,20, as a JSON string under key 2 of the device's entity
        // record, the form the manager reads and writes back.
        gateway.entities[camera.iotId] = JSONObject().fluentPut("2", JSONObject().fluentPut("value",
            """{"arr":[{"ptz":"10,20","name":"Door"}]}"""))
        SdkTestSupport.selectCountryAndLogin("ann@example.com", "pw1")

        // A fresh manager: the list was not read before this add.
        val added = SdkTestSupport.Result<PTZPresetRspItem>()
        PTZPresetMgr(camera.iotId).addPreset(PTZPresetReq("30,40", "Hall"), added)
        assertEquals("Hall", added.get().value!!.name)
        val stored = JSON.parseObject(gateway.entities.getValue(camera.iotId).getJSONObject("2").getString("value"))
        // The new preset comes first and the stored one is kept after it: Hall, then Door.
        assertEquals(listOf("Hall", "Door"), stored.getJSONArray("arr").map { (it as JSONObject).getString("name") })
    }
}
