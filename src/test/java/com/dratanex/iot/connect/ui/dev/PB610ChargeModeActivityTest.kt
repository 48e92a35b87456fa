package com.dratanex.iot.connect.ui.dev

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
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

/** The detail screen's live values and the charge-mode page it opens, over the PB610 BLE stand-in. */
@RunWith(RobolectricTestRunner::class)
class PB610ChargeModeActivityTest {
    private val pb = Pb610BlePowerBank()
    private lateinit var link: GattStandInLink
    private lateinit var manager: PowerBankBleManager

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(StartupProvider::class.java)
        runBlocking { SessionScopeProvider.refreshSession("http://127.0.0.1:9", UserSession()) }
        link = GattStandInLink("AA:BB:CC:DD:EE:65", pb)
        // GlobalContext.get needs Koin already started, so this comes after the startup provider.
        manager = GlobalContext.get().get()
    }

    @After
    fun tearDown() {
        runBlocking { manager.disposeDevice(link.mac) }
        stopKoin()
        // MMKV keeps its root dir and open instances in static fields; both are cleared so the
        // next test's startup initialises MMKV afresh.
        MMKV::class.java.getDeclaredField("rootDir").apply { isAccessible = true }.set(null, null)
        (MMKV::class.java.getDeclaredField("instances").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Polls for up to 10 s, idling the main looper and then sleeping 20 ms each round. The
     * condition is asserted once more at the end, so a timeout fails the test.
     */
    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    /** The detail screen by its route, connected, with the stand-in's status shown. */
    private fun openDetail(): Activity {
        // The route starts the detail screen from the application; that started intent is then
        // built into a real activity.
        DeviceRoute.PB610Detail.navigate { putParams("extra_device_mac", link.mac) }
        val detail = Robolectric.buildActivity(PB610DetailActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
        until { detail.findViewById<TextView>(R.id.tv_soc_percent)!!.text == "76%" }
        return detail
    }

    private fun openChargeMode(): Activity {
        openDetail().findViewById<View>(R.id.ll_charging_mode)!!.performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(link.mac, intent.getStringExtra("extra_device_mac"))
        val page = Robolectric.buildActivity(PB610ChargeModeActivity::class.java, intent).setup().get()
        // The page is ready once standard mode is selected; a refused write later returns it to
        // this same state.
        until { page.findViewById<View>(R.id.iv_standard_mode_selected)!!.isSelected }
        return page
    }

    @Test
    fun detailShowsTheDevicesBatteryAndWritesTheLowCurrentSwitch() {
        val detail = openDetail()
        assertEquals("Charging", detail.findViewById<TextView>(R.id.tv_charge_status)!!.text)
        assertEquals("45W", detail.findViewById<TextView>(R.id.tv_total_input_power)!!.text)
        val c1 = detail.findViewById<View>(R.id.include_port_c1)!!
        assertEquals("45W", c1.findViewById<TextView>(R.id.power_w)!!.text)
        // Port C1 shows its power, then its voltage and current together on one line.
        assertEquals("20.0V 2.25A", c1.findViewById<TextView>(R.id.power_text)!!.text)
        // Setting isChecked fires the switch's change listener just as a tap would.
        detail.findViewById<SwitchCompat>(R.id.switch_low_current_mode)!!.isChecked = true
        until { pb.device.userConfig[0x03]!![0].toInt() == 1 }
    }

    @Test
    fun chargeModeChosenOnThePageReachesTheDevice() {
        val page = openChargeMode()
        page.findViewById<View>(R.id.cv_smart_mode)!!.performClick()
        // The choice reaches the device as 1 in the first byte of user config entry 0x02.
        until { pb.device.userConfig[0x02]!![0].toInt() == 1 }
        // The gateway's performanceMode state then follows with the same value, 1.
        until { (manager.getOrCreateThingModelGateway(link.mac).states.value["performanceMode"]?.value as? Number)?.toInt() == 1 }
        assertTrue(page.findViewById<View>(R.id.iv_smart_mode_selected)!!.isSelected)
    }

    @Test
    fun aRefusedChargeModeWriteRevertsTheChoice() {
        pb.device.refusedTypes += 0x02
        val page = openChargeMode()
        page.findViewById<View>(R.id.cv_smart_mode)!!.performClick()
        // The choice is shown at once, before the device has answered.
        assertTrue(page.findViewById<View>(R.id.iv_smart_mode_selected)!!.isSelected)
        // After the refusal the page goes back to standard mode, and the device's value stays 0.
        until { page.findViewById<View>(R.id.iv_standard_mode_selected)!!.isSelected }
        assertEquals(0, pb.device.userConfig[0x02]!![0].toInt())
    }
}
