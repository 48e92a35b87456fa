/*
 * Robolectric tests of the PB610 settings activity, backed by a BackendStandIn server, the app's
 * AppDatabase and a Pb610BlePowerBank on a GattStandInLink. setUp clears the static database
 * cache, starts the server as the environment, logs in as a tourist and then binds a local BLE
 * record for the link's MAC, retrying until the repository reads its name back. The tests reach
 * the page either through the detail screen's top bar after a real connect, or directly with an
 * intent holding the MAC, and then check row texts and alpha, the rename dialog, the restore path
 * and deletion. tearDown disposes the device and logs out before the server and Koin are stopped.
 */
package com.dratanex.iot.connect.ui.dev

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.auth.AuthManager
import app.device.product.PowerBankModel
import com.dratanex.care.domain.model.EnvData
import com.dratanex.care.domain.repo.DeviceRepository
import com.dratanex.db.entity.DeviceEntity
import com.dratanex.db.instance.AppDatabase
import com.dratanex.device.ble.GattStandInLink
import com.dratanex.device.ble.GattStandInLink.Companion.runOnLink
import com.dratanex.device.device.powerbank.Pb610BlePowerBank
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.manager.PowerBankBleManager
import com.dratanex.iot.connect.ui.MainActivity
import com.dratanex.network.standin.BackendStandIn
import com.dratanex.uikit.dialog.CommonDialogFragment
import com.dratanex.uikit.dialog.UInputDialog
import com.dratanex.uikit.widget.UListItemView
import com.dratanex.uikit.widget.UStateInputView
import com.rousetime.android_startup.provider.StartupProvider
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import navigation.navigate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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

/** The PB610 settings page, opened from the detail screen's top bar: rename, greyed rows, delete. */
@RunWith(RobolectricTestRunner::class)
class PB610SettingsActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: BackendStandIn
    private val pb = Pb610BlePowerBank()
    private val link = GattStandInLink("AA:BB:CC:DD:EE:65", pb)
    private lateinit var repo: DeviceRepository

    @Before
    fun setUp() {
        // AppDatabase keeps opened databases in a static cache; clearing it through reflection
        // makes this test open a fresh database for the environment selected below.
        AppDatabase::class.java.getDeclaredField("databaseCache").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
        Robolectric.setupContentProvider(StartupProvider::class.java)
        server = BackendStandIn.start().apply { selectAsEnvironment() }
        // The database is selected for user id u1 before login.
        AppDatabase.setEnvironment("", "u1")
        runBlocking {
            // A tourist: no login sync (it would drop a BLE PB610 row, see notes).
            GlobalContext.get().get<AuthManager>().touristLogin(EnvData(appUrl = server.baseUrl, countryId = "US"))
            repo = GlobalContext.get().get()
        }
        // Stored until it reads back: an earlier test's late logout can switch the database under the first write.
        settle { runBlocking { repo.bindLocalBleDevice(DeviceEntity(deviceId = link.mac, deviceName = "PB610",
            productSerialNo = "030006", deviceType = "power_bank", bleMac = link.mac, image = "", userId = "")) }; recordName() != null }
    }

    @After
    fun tearDown() {
        // Disposal and logout both come from Koin, so they run before server.stop and stopKoin.
        runBlocking { GlobalContext.get().get<PowerBankBleManager>().disposeDevice(link.mac); GlobalContext.get().get<AuthManager>().logout() }
        server.stop()
        stopKoin()
    }

    /**
     * Up to 1000 rounds, each advancing the main looper's clock by 10 ms and sleeping 10 ms, about
     * 10 s in all; unlike a silent timeout it throws, so a page that never arrives fails here.
     */
    private fun settle(until: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS)
            if (until()) return
            Thread.sleep(10)
        }
        error("the page did not get there")
    }

    private fun PB610SettingsActivity.row(id: Int) = findViewById<UListItemView>(id)!!
    /**
     * Only a dialog whose view exists counts, so one that is not yet created or was already torn
     * down is skipped.
     */
    private inline fun <reified T : Fragment> PB610SettingsActivity.dialog(): T? =     // under a ghost fragment
        supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<T>().firstOrNull { it.view != null }
    /**
     * Null when no record is stored for the MAC.
     */
    private fun recordName() = runBlocking { repo.findDeviceByMac(link.mac)?.deviceName }

    @Test
    fun renameFromTheDetailScreensSettings() {
        val manager = GlobalContext.get().get<PowerBankBleManager>()
        runOnLink { manager.connect(link.mac, PowerBankModel.PowerBankType.PowerBankType196614) }
        // Robolectric records the activity started by the route, and nextStartedActivity hands its
        // intent to the builder.
        DeviceRoute.PB610Detail.navigate { putParams("extra_device_mac", link.mac) }
        val detail = Robolectric.buildActivity(PB610DetailActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        detail.findViewById<View>(R.id.iv_right)!!.performClick()          // the top bar's settings icon
        val page = Robolectric.buildActivity(PB610SettingsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Name from the bound record, serial number from the device; rows enabled while connected.
        settle { page.row(R.id.ll_device_name).getRightText() == "PB610" && page.row(R.id.ll_battery_info).alpha == 1f &&
            page.row(R.id.ll_serial_number).getRightText() == "PB610A0001" }

        page.row(R.id.ll_device_name).performClick()
        settle { page.dialog<UInputDialog>() != null }
        val dialog = page.dialog<UInputDialog>()!!
        // submit idles the looper once after the click, so the dialog's handling has run before
        // the caller asserts, without waiting further.
        fun submit(name: String) {
            dialog.requireView().findViewById<UStateInputView>(R.id.state_input)!!.setText(name)
            dialog.requireView().findViewById<View>(R.id.positive_button)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        submit("A")                                                         // too short: refused, the dialog stays
        assertNotNull(page.dialog<UInputDialog>())
        // The refused name left the stored record untouched.
        assertEquals("PB610", recordName())
        submit("Desk PB")
        settle { page.row(R.id.ll_device_name).getRightText() == "Desk PB" }
        // After the row shows the new name, the stored record must hold it too.
        assertEquals("Desk PB", recordName())
    }

    @Test
    fun aPageRestoredAfterTheProcessEndedLoadsTheDevice() {
        // A saved state with no retained view model, as after the process was killed in the background.
        val page = Robolectric.buildActivity(PB610SettingsActivity::class.java,
            Intent(app, PB610SettingsActivity::class.java).putExtra("extra_device_mac", link.mac)).setup(Bundle()).get()
        settle { page.row(R.id.ll_device_name).getRightText() == "PB610" }
    }

    @Test
    fun disconnectedRowsAreGreyedAndDeleteUnbindsAndReturnsToMain() {
        val page = Robolectric.buildActivity(PB610SettingsActivity::class.java,
            Intent(app, PB610SettingsActivity::class.java).putExtra("extra_device_mac", link.mac)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Nothing connects in this test, so the battery row is greyed to 0.3.
        assertEquals(0.3f, page.row(R.id.ll_battery_info).alpha)
        page.row(R.id.ll_battery_info).performClick()                       // greyed rows open nothing
        // A null nextStartedActivity means the click started no activity.
        assertNull(shadowOf(app).nextStartedActivity)

        page.findViewById<View>(R.id.btn_delete_device)!!.performClick()
        settle { page.dialog<CommonDialogFragment>() != null }
        val buttons = page.dialog<CommonDialogFragment>()!!.requireView()
        // The button texts are compared as literal English strings.
        assertEquals(listOf("Delete", "Cancel"), listOf(R.id.positive_button, R.id.negative_button).map { buttons.findViewById<TextView>(it)!!.text.toString() })
        buttons.findViewById<View>(R.id.positive_button)!!.performClick()
        settle { page.isFinishing }
        // After delete the repository no longer finds the MAC, and the next started activity is
        // MainActivity.
        assertNull(runBlocking { repo.findDeviceByMac(link.mac) })
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
