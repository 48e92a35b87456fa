package com.dratanex.iot.connect.manager

import android.content.Intent
import android.os.Looper
import app.device.product.PowerBankModel
import com.dratanex.care.domain.model.session.UserSession
import com.dratanex.care.repo.provider.SessionScopeProvider
import com.dratanex.device.ble.GattStandInLink
import com.dratanex.device.ble.GattStandInLink.Companion.runOnLink
import com.dratanex.device.device.powerbank.Pb610BlePowerBank
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.ui.dev.PB610BatteryInfoActivity
import com.dratanex.uikit.widget.UListItemView
import com.rousetime.android_startup.provider.StartupProvider
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The PB610 over BLE through the app's session-scoped PowerBankBleManager (as the Device
 * tab's connect reaches it): its battery page; the link drops while a command waits; the
 * device refuses a write.
 */
@RunWith(RobolectricTestRunner::class)
class PowerBankBleManagerTest {
    private val pb = Pb610BlePowerBank()
    private lateinit var link: GattStandInLink
    private lateinit var manager: PowerBankBleManager

    @Before
    fun setUp() {
        // Must come before `GlobalContext.get()`, which fails unless a Koin application has been
        // started; `stopKoin` in tearDown undoes that start.
        Robolectric.setupContentProvider(StartupProvider::class.java)
        runBlocking { SessionScopeProvider.refreshSession("http://127.0.0.1:9", UserSession()) }
        // With `tests` at 0 the MAC is AA:BB:CC:DD:EE:A3, and with `tests` at 1 it is ...:A4.
        link = GattStandInLink("AA:BB:CC:DD:EE:%02X".format(0xA3 + tests++), pb)   // one device each: no job of an earlier test's link reaches it
        manager = GlobalContext.get().get()
        // The connect callback may report a failure while the wait below succeeds or times out, so
        // the failure is kept and asserted to be null after the block.
        var failure: Throwable? = null
        runOnLink {
            manager.connect(link.mac, PowerBankModel.PowerBankType.PowerBankType196614, onFailure = { failure = it })
            // After the bind the device's info reply reaches the state store.
            withTimeout(10_000) { manager.getOrCreateThingModelGateway(link.mac).states.first { "firmwareVersion" in it } }
        }
        assertNull(failure)
    }

    /**
     * Lives in the companion, so it outlives the per-test instances and counts across the whole
     * class.
     */
    private companion object { var tests = 0 }

    @After
    fun tearDown() {
        runBlocking { manager.disposeDevice(link.mac) }      // its coroutines end while the app is still up
        SessionScopeProvider.currentState()
        stopKoin()
        // Both MMKV statics are cleared so that the next test's startup provider starts MMKV from
        // an empty state.
        MMKV::class.java.getDeclaredField("rootDir").apply { isAccessible = true }.set(null, null)
        (MMKV::class.java.getDeclaredField("instances").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * The loop idles the main looper every 20 ms for up to 5 s, so the page's posted updates run
     * until rated power reads "100W". The series count and the repeated info request are checked
     * only after that.
     */
    @Test
    fun batteryPageShowsTheDevicesValues() {
        val intent = Intent(RuntimeEnvironment.getApplication(), PB610BatteryInfoActivity::class.java).putExtra("extra_device_mac", link.mac)
        val page = Robolectric.buildActivity(PB610BatteryInfoActivity::class.java, intent).setup().get()
        val ratedPower = page.findViewById<UListItemView>(R.id.item_rated_power)!!
        val end = System.currentTimeMillis() + 5_000
        while (ratedPower.getRightText() != "100W" && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals("100W", ratedPower.getRightText())
        assertEquals("4", page.findViewById<UListItemView>(R.id.item_series_count)!!.getRightText())
        assertTrue(pb.device.received.count { it == 0x01 } >= 2)      // the page asked for the device info again
    }

    @Test
    fun linkLostWhileACommandWaits() {
        val session = manager.getSession(link.mac)!!
        pb.device.silent = true
        val alive = runOnLink {
            val probe = async { session.verifyConnectionAlive() }
            delay(300)
            link.drop()
            probe.await()
        }
        assertFalse(alive)
        assertFalse(manager.isConnected(link.mac))
        // The device's BLE values are dropped from its state with the link.
        runOnLink { withTimeout(5_000) { manager.getOrCreateThingModelGateway(link.mac).states.first { it.isEmpty() } } }
    }

    @Test
    fun refusedWriteIsReportedAndNotStored() {
        pb.device.refusedTypes += 0x23
        val result = runOnLink { PowerBankDataManager(manager).setThingProperties(link.mac, mapOf("textColor" to 5)) }
        assertFalse(result.success)
        assertEquals("BLE_WRITE_FAILED", result.code)
        assertEquals(2, pb.device.userConfig[0x23]!![0].toInt())
        // The store keeps what the device reports (its user-config notification), never the refused 5.
        assertNotEquals(5, (manager.getOrCreateThingModelGateway(link.mac).states.value["textColor"]?.value as? Number)?.toInt())
    }

    /**
     * The service reply's values come back wrapped as {"value": ...}, and the "page" request
     * argument is not echoed into the data. A silenced device fails the second query once its 1 s
     * timeout runs out.
     */
    @Test
    fun queryServiceAnswersWithTheDevicesReply() {
        val info = runOnLink { PowerBankDataManager(manager).invokeThingService(link.mac, "queryDeviceInfo", mapOf("page" to 0)) }
        assertTrue(info.success)
        assertEquals(mapOf("value" to "1.4.1"), info.data["firmwareVersion"])
        assertNull(info.data["page"])
        pb.device.silent = true
        assertFalse(runOnLink { PowerBankDataManager(manager).invokeThingService(link.mac, "queryUserConfig", timeoutMillis = 1_000) }.success)
    }
}
