package com.dratanex.device.mqtt

import com.dratanex.device.mqtt.adapter.ugiot.adapter.UgMqttSdkAdapter
import com.dratanex.device.mqtt.core.MqttAdapterConnectionEvent
import com.dratanex.device.mqtt.core.MqttAppManager
import com.dratanex.device.mqtt.core.MqttAppSessionConfig
import com.dratanex.device.mqtt.core.MqttConnectionState
import com.dratanex.device.mqtt.core.MqttReceiveMessage
import com.dratanex.device.mqtt.core.MqttSendResult
import com.dratanex.device.mqtt.core.MqttStateEvent
import com.dratanex.ugmqtt.app.UgIotDeviceStandIn
import com.dratanex.ugmqtt.app.UgMqttAppConstants
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * MqttAppManager with the UgIoT adapter, whose client stand-in talks
 * MQTT (Eclipse Paho) to a mosquitto broker on 127.0.0.1: connect, device subscribe, property set
 * with the device's property event, service call, and the reconnect after the broker restarts,
 * all seen on a device session's flows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DratanexMqttSessionTest {
    /**
     * Binding port 0 lets the OS pick a free loopback port. The socket is closed right away so the
     * broker can bind that port itself.
     */
    private val port = ServerSocket(0, 0, java.net.InetAddress.getByName("127.0.0.1")).use { it.localPort }
    private var broker: Process? = null
    private var device: UgIotDeviceStandIn? = null
    private val scope = CoroutineScope(Dispatchers.Default)

    private fun startBroker() {
        // The config is written again on every start, so a restarted broker listens on the same
        // port and the client's URI stays valid.
        val conf = File.createTempFile("mosquitto", ".conf").apply {
            writeText("listener $port 127.0.0.1\nallow_anonymous true\n"); deleteOnExit()
        }
        broker = ProcessBuilder(MOSQUITTO, "-c", conf.path).redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
        val end = System.currentTimeMillis() + 10_000
        // The broker counts as ready once a TCP connect succeeds. The loop polls every 50 ms and
        // fails the test after 10 seconds.
        while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) {
            assertTrue("broker did not start", System.currentTimeMillis() < end)
            Thread.sleep(50)
        }
    }

    @After
    fun tearDown() {
        scope.cancel()
        device?.close()
        broker?.destroy()
    }

    /**
     * Scans the live collection on each pass, so items appended by the collector coroutines are
     * found. It returns the first match, so when several items match, the earliest queued one
     * wins.
     */
    private fun <T> waitFor(items: Collection<T>, what: String, match: (T) -> Boolean): T {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            items.firstOrNull(match)?.let { return it }
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    @Test
    fun sessionOverBrokerSetsCallsReceivesAndReconnects() = runBlocking {
        // assumeTrue marks the test as skipped, not failed, when the broker executable is absent.
        assumeTrue("mosquitto is not installed", File(MOSQUITTO).canExecute())
        startBroker()
        device = UgIotDeviceStandIn("tcp://127.0.0.1:$port", "pk1", "dn1")

        val app = RuntimeEnvironment.getApplication()
        val manager = MqttAppManager.getInstance()
        val edges = ConcurrentLinkedQueue<MqttAdapterConnectionEvent>()
        // UNDISPATCHED runs the collector on this thread up to its first suspension. It is
        // therefore already subscribed when connect emits its edges.
        scope.launch(start = CoroutineStart.UNDISPATCHED) { manager.adapterConnectionEventFlow.collect { edges += it } }
        assertTrue(manager.installAdapter("dratanex", UgMqttSdkAdapter()).isSuccess)
        assertTrue(manager.init("dratanex", app, MqttAppSessionConfig("tcp://127.0.0.1:$port", "connect", "user-1", "token-1")).isSuccess)
        assertTrue(manager.connect("dratanex").isSuccess)
        assertEquals(MqttConnectionState.Connected, manager.connectionState("dratanex").value)
        // The manager reports the install's connection edges under its key and install version.
        waitFor(edges, "connected edge") { it.adapterKey == "dratanex" && it.adapterVersion == manager.adapterVersion("dratanex") && it.state == MqttConnectionState.Connected }

        // The repository keeps dratanex sessions switched off; the session itself is made directly.
        assertTrue(runCatching { MqttDeviceSessionRepository(manager).createDratanexDeviceSession("pk1", "dn1") }
            .exceptionOrNull() is DratanexMqttFeatureDisabledException)
        val session = MqttDeviceSession(
            MqttDeviceIdentity("dratanex", "pk1", "dn1", "dratanex.device", "pk1/dn1"),
            manager,
            MqttDeviceMessageParams(cloudType = "dratanex"),
        )
        val results = ConcurrentLinkedQueue<MqttSendResult>()
        val messages = ConcurrentLinkedQueue<MqttReceiveMessage>()
        val states = ConcurrentLinkedQueue<MqttStateEvent>()
        scope.launch(start = CoroutineStart.UNDISPATCHED) { session.sendResultsFlow.collect { results += it } }
        scope.launch(start = CoroutineStart.UNDISPATCHED) { session.receiveMessagesFlow.collect { messages += it } }
        scope.launch(start = CoroutineStart.UNDISPATCHED) { session.stateEventsFlow.collect { states += it } }
        Thread.sleep(100)

        // subscribe returns rc 0 at once, and its outcome arrives later on sendResultsFlow under
        // the same requestId. Every request below is matched to its result this way.
        val subscribe = session.subscribe()
        assertEquals(0, subscribe.rc)
        assertEquals(0, waitFor(results, "subscribe") { it.requestId == subscribe.requestId }.code)

        val set = session.sendDeviceMessage("""{"screenLight":3}""", MqttDeviceMessageAction.SET_PROPERTY)
        assertEquals(0, waitFor(results, "property set") { it.requestId == set.requestId }.code)
        assertEquals(3, device!!.properties["screenLight"])
        val event = waitFor(messages, "property event") { it.identifier == "property" }
        assertTrue(event.payload!!.contains("screenLight"))

        // updateParams sets the service identifier used by the next CALL_SERVICE. Reboot is
        // expected to give code 0 and a payload containing "done", and the unknown Explode is
        // expected to give 404.
        session.updateParams(identifier = "Reboot")
        val call = session.sendDeviceMessage("""{"delay":0}""", MqttDeviceMessageAction.CALL_SERVICE)
        val callResult = waitFor(results, "service call") { it.requestId == call.requestId }
        assertEquals(0, callResult.code)
        assertTrue(callResult.payload!!.contains("done"))
        session.updateParams(identifier = "Explode")
        val unknown = session.sendDeviceMessage("{}", MqttDeviceMessageAction.CALL_SERVICE)
        assertEquals(404, waitFor(results, "unknown service") { it.requestId == unknown.requestId }.code)

        // The broker goes away: the session hears of it; once it is back the client reconnects.
        broker!!.destroy(); broker!!.waitFor()
        // The loss is recognised by the adapter's disconnected exception code arriving on the
        // session's stateEventsFlow.
        waitFor(states, "disconnect event") { it.code == UgMqttAppConstants.EXCEPTION_MQTT_DISCONNECTED }
        startBroker()
        // The test makes no connect call here. It waits on the manager's state flow until the
        // client itself reports Connected again, failing after 20 seconds.
        withTimeout(20_000) { manager.connectionState("dratanex").first { it == MqttConnectionState.Connected } }
        manager.uninstallAdapter("dratanex")
        // The block ends in Unit so the runBlocking test method returns Unit, which JUnit needs
        // for a void test method.
        Unit
    }

    private companion object {
        const val MOSQUITTO = "/usr/sbin/mosquitto"
    }
}
