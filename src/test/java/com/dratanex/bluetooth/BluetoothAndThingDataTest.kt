/*
 * Tests two pieces under Robolectric. The first is a Bluetooth state observer fed by real system
 * broadcasts. The second is a device state store that cleans raw property maps against a thing
 * model. The store tests push maps through applyRawUpdate and read the result from states.value,
 * checking type coercion, the dropping of undeclared or unconvertible values, and removal by
 * source channel.
 */
package com.dratanex.bluetooth

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import app.device.factory.ThingCleanSource
import app.device.factory.ThingModelDefinition
import app.device.factory.ThingPropertyDefinition
import com.dratanex.devicedatastateport.cleaner.ThingSourceChannel
import devicedata.state.DeviceDataStateStore
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The Bluetooth on/off observer, and the thing-data cleaner behind the device state store. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BluetoothAndThingDataTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun broadcast(state: Int) {
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state))
        // Broadcasts are delivered on the paused main looper. Without idling it, the receiver
        // would not have run by the time the assertion reads seen.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun observerReportsOnAndOffWhileRegistered() = runBlocking {
        val seen = mutableListOf<Boolean>()
        val observer = BluetoothChangedObserver(app) { seen += it }
        // Unconfined with UNDISPATCHED runs autoRegisterBleReceiver on this thread up to its first
        // suspension. The receiver is therefore registered before the first broadcast is sent, and
        // the job keeps it registered until it is cancelled.
        val job = launch(Dispatchers.Unconfined, CoroutineStart.UNDISPATCHED) { observer.autoRegisterBleReceiver() }
        broadcast(BluetoothAdapter.STATE_ON)
        broadcast(BluetoothAdapter.STATE_TURNING_OFF)
        broadcast(BluetoothAdapter.STATE_OFF)
        // TURNING_OFF adds nothing to the callback, so three broadcasts give two entries.
        assertEquals(listOf(true, false), seen)
        // Cancelling the job unregisters the receiver, so the later ON broadcast leaves the list
        // unchanged.
        job.cancel()
        broadcast(BluetoothAdapter.STATE_ON)
        assertEquals(listOf(true, false), seen)
    }

    @Test
    fun cleanerCoercesValuesAndSkipsBadOnes() {
        val store = DeviceDataStateStore(
            ThingModelDefinition(
                "DrataNexPowerBank",
                mapOf(
                    "powerSwitch" to ThingPropertyDefinition("powerSwitch", "boolean"),
                    "soc" to ThingPropertyDefinition("soc", "number", unit = "%"),
                ),
            )
        )
        val source = ThingCleanSource("DrataNexPowerBank", "PB610A0001", ThingSourceChannel.LOCAL_USB, "0x03", "queryStatus", "2.3.3", 1L)
        store.applyRawUpdate(mapOf("powerSwitch" to " TRUE ", "soc" to 76, "undeclared" to 1), source)
        // The padded, upper-case string " TRUE " is still accepted for the boolean property and is
        // stored as the Int 1.
        assertEquals(1, store.states.value["powerSwitch"]!!.value)
        assertEquals(76, (store.states.value["soc"]!!.value as Number).toInt())
        // A key the thing model does not declare is not stored, while the declared keys in the
        // same map are.
        assertFalse(store.states.value.containsKey("undeclared"))

        // A value that cannot be a boolean is dropped; the good one next to it still lands.
        store.applyRawUpdate(mapOf("powerSwitch" to "maybe", "soc" to 75), source)
        assertEquals(1, store.states.value["powerSwitch"]!!.value)
        assertEquals(75, (store.states.value["soc"]!!.value as Number).toInt())

        // Every stored property came from the LOCAL_USB source, so removing that channel empties
        // the whole map.
        store.removeBySource(ThingSourceChannel.LOCAL_USB)
        assertEquals(emptyMap<String, Any>(), store.states.value)
    }

    @Test
    fun enumArrayItemsOutsideIntRangeAreDropped() {
        val store = DeviceDataStateStore(
            ThingModelDefinition("DrataNexPowerBank", mapOf("ports" to ThingPropertyDefinition("ports", "array", itemType = "enum")))
        )
        val source = ThingCleanSource("DrataNexPowerBank", "PB610A0001", ThingSourceChannel.LOCAL_USB, "0x03", "queryStatus", "2.3.3", 1L)
        store.applyRawUpdate(mapOf("ports" to listOf(1.0, 2.0)), source)
        // Whole-number doubles in an enum array come out as Ints: [1.0, 2.0] is stored as [1, 2].
        assertEquals(listOf(1, 2), store.states.value["ports"]!!.value)
        // 3e10 is a whole number but no Int: the update is refused instead of stored as Int.MAX_VALUE.
        store.applyRawUpdate(mapOf("ports" to listOf(1.0, 3.0e10)), source)
        assertEquals(listOf(1, 2), store.states.value["ports"]!!.value)
    }
}
