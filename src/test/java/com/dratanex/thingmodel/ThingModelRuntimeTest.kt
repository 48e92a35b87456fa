/*
 * Exercises the thing-model runtime registry by registering fake clients under a device id, one
 * per source channel. Reports pushed into each client's DeviceDataStateStore feed both the
 * registry's event flow and the runtime's merged property map. Writes and service calls are routed
 * by channel rank and availability. Further tests check that concurrent reports into one store are
 * all kept, that a device with no usable channel fails with CHANNEL_NOT_FOUND, and that a blank
 * device id is refused. The registry is reached statically, so its runtimes map is shared between
 * tests, which is why each test that registers also unregisters.
 */
package com.dratanex.thingmodel

import app.device.factory.ThingCleanSource
import com.dratanex.devicedatastateport.cleaner.ThingSourceChannel
import devicedata.state.DeviceDataStateStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class ThingModelRuntimeTest {
    /** A channel as the BLE/USB managers register one; it records the writes it is given. */
    private class Channel(override val sourceChannel: ThingSourceChannel) : ThingModelClient {
        /**
         * Tests set this to false so that isAvailable() reports the channel as away and the
         * runtime has to pass it over.
         */
        var available = true
        /**
         * Every map given to writeProperties, in call order, so a test can tell which channel
         * actually served a write.
         */
        val writes = mutableListOf<Map<String, Any?>>()
        override val productKey = "pk"
        /**
         * Only power, mode and soc are declared as properties, and the store on the next line is
         * built from this definition.
         */
        override val definition = PowerBankThingModelDefinition("pk", emptySet(), emptySet(), emptySet(), setOf("power", "mode", "soc"), "{}")
        override val connectionState = DeviceDataStateStore(definition.toDataStateDefinition())
        override fun supportsProperties(propertyIds: Set<String>) = true
        /**
         * Only queryStatus is accepted; the later call with " queryStatus " can only come back as
         * "queryStatus" if the runtime trims the id before it gets here.
         */
        override fun supportsService(serviceId: String) = serviceId == "queryStatus"
        override suspend fun writeProperties(properties: Map<String, Any?>, timeoutMs: Long): ThingWriteResult {
            writes += properties
            // Always succeeds, echoing the written map and this client's channel so that
            // assertions can see which client served the call.
            return ThingWriteResult(true, "0", "success", properties, sourceChannel)
        }
        override suspend fun invokeService(serviceId: String, arguments: Map<String, Any?>, timeoutMs: Long) =
            ThingServiceResult(true, "0", "success", serviceId, arguments, sourceChannel)
        override fun isAvailable() = available

        /**
         * Applies a raw update stamped with time `at` to this channel's own store; the merged map
         * compares these stamps across channels.
         */
        fun report(values: Map<String, Any>, at: Long) =
            connectionState.applyRawUpdate(values, ThingCleanSource("pk", "dev", sourceChannel, "0x01", "status", "2.5.0", at))
    }

    @Test
    fun getSetAndEventsAcrossChannels() = runBlocking {
        val usb = Channel(ThingSourceChannel.LOCAL_USB)
        val ble = Channel(ThingSourceChannel.LOCAL_BLE)
        // BLE is registered before USB, so USB winning the ties and writes further down comes from
        // channel rank, not registration order.
        ThingModelRuntimeRegistry.register("dev-a", ble)
        ThingModelRuntimeRegistry.register("dev-a", usb)
        val runtime = ThingModelRuntimeRegistry.runtimes.getValue("dev-a")

        // events: a change on a channel's state reaches the registry's flow, tagged with the device
        val event = async(Dispatchers.Default) { ThingModelRuntimeRegistry.events.first { it.deviceId == "dev-a" } }
        // The collector may subscribe after a first report is already gone, so reporting repeats
        // every 20 ms until the event arrives. Incrementing n makes each report a real change, and
        // after 5 s the timeout fails the test.
        withTimeout(5_000) {
            var n = 0
            while (!event.isCompleted) { usb.report(mapOf("power" to n++), 50); delay(20) }
        }
        assertEquals(ThingSourceChannel.LOCAL_USB, event.await().event.source.sourceChannel)

        // get: the newest value wins; on equal time USB ranks before BLE
        usb.report(mapOf("power" to 5, "mode" to 1, "soc" to 80), 100)
        ble.report(mapOf("power" to 7), 120)
        ble.report(mapOf("mode" to 2), 100)
        val merged = runtime.mergePropertyMap()
        assertEquals(7, merged.getValue("power").value)
        assertEquals(1, merged.getValue("mode").value)
        // The parser reads soc from the merged map as the float 80f.
        assertEquals(80f, PowerBankStateParser.parseDeviceState(merged).soc)

        // set: the highest-priority available channel takes the write, the next one when it is away
        assertEquals(ThingSourceChannel.LOCAL_USB, runtime.writeProperties(mapOf("mode" to 1), 1000).accessChannel)
        usb.available = false
        assertEquals(ThingSourceChannel.LOCAL_BLE, runtime.writeProperties(mapOf("mode" to 2), 1000).accessChannel)
        assertEquals(listOf(mapOf<String, Any?>("mode" to 2)), ble.writes)
        // USB is still away, so the service call also goes through BLE.
        assertEquals("queryStatus", runtime.invokeService(" queryStatus ", emptyMap(), 1000).service)

        ThingModelRuntimeRegistry.unregister("dev-a", ThingSourceChannel.LOCAL_USB)
        ThingModelRuntimeRegistry.unregister("dev-a", ThingSourceChannel.LOCAL_BLE)
        // Once the device's last channel is unregistered, its runtime is removed.
        assertNull(ThingModelRuntimeRegistry.runtimes["dev-a"])
    }

    @Test
    fun reportsOfDifferentPropertiesAtOnceAreAllKept() {
        // The BLE pipeline's reply and notification collectors report into one store at once.
        val keys = (0 until 4_000).map { "p$it" }
        val store = DeviceDataStateStore(PowerBankThingModelDefinition("pk", emptySet(), emptySet(), emptySet(), keys.toSet(), "{}").toDataStateDefinition())
        val source = ThingCleanSource("pk", "dev", ThingSourceChannel.LOCAL_BLE, "0x01", "status", "2.5.0", 1)
        val reporters = keys.chunked(2_000).map { half -> Thread { half.forEach { store.applyRawUpdate(mapOf(it to 1), source) } } }
        reporters.forEach { it.start() }
        reporters.forEach { it.join() }
        assertEquals(keys.size, store.states.value.size)
    }

    @Test
    fun noUsableChannelIsChannelNotFound() = runBlocking {
        // The channel is registered but not available, so the device has no usable channel.
        val ble = Channel(ThingSourceChannel.LOCAL_BLE).apply { available = false }
        ThingModelRuntimeRegistry.register("dev-b", ble)
        val runtime = ThingModelRuntimeRegistry.runtimes.getValue("dev-b")
        try {
            runtime.writeProperties(mapOf("mode" to 1), 1000)
            // fail() throws an AssertionError, which the catch below does not handle, so the test
            // only passes if the call itself throws.
            fail()
        } catch (e: ThingModelRuntimeException) {
            assertEquals(ThingModelRuntimeError.CHANNEL_NOT_FOUND, e.error)
        }
        try {
            // Even for a service that the client does not support, the expected error is
            // CHANNEL_NOT_FOUND.
            runtime.invokeService("reboot", emptyMap(), 1000)
            fail()
        } catch (e: ThingModelRuntimeException) {
            assertEquals(ThingModelRuntimeError.CHANNEL_NOT_FOUND, e.error)
        }
        assertTrue(ble.writes.isEmpty())
        ThingModelRuntimeRegistry.unregister("dev-b", ThingSourceChannel.LOCAL_BLE)
    }

    @Test
    fun blankDeviceIdIsRefused() {
        try {
            // A device id that is only whitespace must throw IllegalArgumentException without
            // adding an entry to runtimes.
            ThingModelRuntimeRegistry.register(" ", Channel(ThingSourceChannel.LOCAL_BLE))
            fail()
        } catch (e: IllegalArgumentException) {
            assertFalse(ThingModelRuntimeRegistry.runtimes.containsKey(" "))
        }
    }
}
