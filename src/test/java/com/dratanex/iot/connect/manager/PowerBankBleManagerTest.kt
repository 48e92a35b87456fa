package com.dratanex.iot.connect.manager

import app.device.product.PowerBankModel
import com.dratanex.care.domain.model.session.UserSession
import com.dratanex.care.repo.provider.SessionScopeProvider
import com.dratanex.device.ble.GattStandInLink
import com.dratanex.device.ble.GattStandInLink.Companion.runOnLink
import com.dratanex.device.device.powerbank.Pb610BlePowerBank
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
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Issue 7: the PB610 over BLE through the app's session-scoped PowerBankBleManager (as the Device
 * tab's connect reaches it): the link drops while a command waits; the device refuses a write.
 */
@RunWith(RobolectricTestRunner::class)
class PowerBankBleManagerTest {
    private val pb = Pb610BlePowerBank()
    private lateinit var link: GattStandInLink
    private lateinit var manager: PowerBankBleManager

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(StartupProvider::class.java)
        runBlocking { SessionScopeProvider.refreshSession("http://127.0.0.1:9", UserSession()) }
        link = GattStandInLink("AA:BB:CC:DD:EE:63", pb)
        manager = GlobalContext.get().get()
        var failure: Throwable? = null
        runOnLink {
            manager.connect(link.mac, PowerBankModel.PowerBankType.PowerBankType196614, onFailure = { failure = it })
            // After the bind the device's info reply reaches the state store.
            withTimeout(10_000) { manager.getOrCreateThingModelGateway(link.mac).states.first { "firmwareVersion" in it } }
        }
        assertNull(failure)
    }

    @After
    fun tearDown() {
        SessionScopeProvider.currentState()
        stopKoin()
        MMKV::class.java.getDeclaredField("rootDir").apply { isAccessible = true }.set(null, null)
        (MMKV::class.java.getDeclaredField("instances").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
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
        pb.device.refusedTypes += 0x03
        val result = runOnLink { PowerBankDataManager(manager).setThingProperties(link.mac, mapOf("textColor" to 5)) }
        assertFalse(result.success)
        assertEquals("BLE_WRITE_FAILED", result.code)
        assertEquals(2, pb.device.userConfig[0x03]!![0].toInt())
        assertNull(manager.getOrCreateThingModelGateway(link.mac).states.value["textColor"])
    }
}
