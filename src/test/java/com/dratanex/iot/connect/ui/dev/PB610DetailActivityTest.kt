package com.dratanex.iot.connect.ui.dev

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import com.dratanex.care.domain.model.session.UserSession
import com.dratanex.care.repo.provider.SessionScopeProvider
import com.dratanex.device.ble.GattStandInLink
import com.dratanex.device.device.powerbank.Pb610BlePowerBank
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.manager.PowerBankBleManager
import com.rousetime.android_startup.provider.StartupProvider
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.runBlocking
import navigation.navigate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import route.DeviceRoute

/** The PB610 detail screen, opened by its route, over the PB610 BLE stand-in. */
@RunWith(RobolectricTestRunner::class)
class PB610DetailActivityTest {
    private val pb = Pb610BlePowerBank()
    private lateinit var link: GattStandInLink
    private lateinit var manager: PowerBankBleManager

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(StartupProvider::class.java)
        runBlocking { SessionScopeProvider.refreshSession("http://127.0.0.1:9", UserSession()) }
        link = GattStandInLink("AA:BB:CC:DD:EE:64", pb)
        manager = GlobalContext.get().get()
    }

    @After
    fun tearDown() {
        runBlocking { manager.disposeDevice(link.mac) }
        stopKoin()
        MMKV::class.java.getDeclaredField("rootDir").apply { isAccessible = true }.set(null, null)
        (MMKV::class.java.getDeclaredField("instances").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @Test
    fun detailConnectsAndItsBatteryRowOpensTheBatteryPage() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        DeviceRoute.PB610Detail.navigate { putParams("extra_device_mac", link.mac) }
        // The route starts the screen from the application, so the intent is read from the
        // application's shadow.
        val intent = app.nextStartedActivity
        assertEquals(PB610DetailActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(PB610DetailActivity::class.java, intent).setup().get()

        // The screen connects on its own: bind, then the device info query reaches the stand-in.
        val end = System.currentTimeMillis() + 10_000
        // Waits up to 10 s for both conditions. The assert below checks only the connection, so a
        // missing 0x01 alone does not fail the test.
        while (!(manager.isConnected(link.mac) && 0x01 in pb.device.received) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(manager.isConnected(link.mac))
        // One more idle so the screen has handled the connected state before its row is tapped.
        shadowOf(Looper.getMainLooper()).idle()

        page.findViewById<android.view.View>(R.id.ll_power_info)!!.performClick()
        val battery = app.nextStartedActivity
        assertEquals(PB610BatteryInfoActivity::class.java.name, battery.component!!.className)
        // The battery page gets the MAC under the same extra key the detail screen used.
        assertEquals(link.mac, battery.getStringExtra("extra_device_mac"))
    }

    @Test
    fun withBluetoothOffTheScreenAsksToTurnItOnAndStaysDisconnected() {
        // Disabled before the activity is built, so the screen starts with Bluetooth already off.
        BluetoothAdapter.getDefaultAdapter().disable()
        // Built from an explicit intent, not through the route.
        val intent = Intent(RuntimeEnvironment.getApplication(), PB610DetailActivity::class.java).putExtra("extra_device_mac", link.mac)
        val page = Robolectric.buildActivity(PB610DetailActivity::class.java, intent).setup().get()
        // The enable request is started by the activity itself, so it is read from the activity's
        // shadow rather than the application's.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(page).nextStartedActivity.action)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(manager.isConnected(link.mac))
        page.findViewById<android.view.View>(R.id.ll_power_info)!!.performClick()      // rows act only while connected
        // No activity was started beyond the enable request already taken above.
        assertNull(shadowOf(page).nextStartedActivity)
    }
}
