/*
 * Robolectric tests of the BLE route through BleDeviceSetupActivity against a Pb610BlePowerBank on
 * a GattStandInLink, with a BackendStandIn server and the app's database. open() builds the
 * activity with a BleScanDevice.Default that already carries the MAC, product serial, bind-mode
 * flag and bind id; one test instead starts from a DeviceTbd and feeds an advertisement into the
 * shadow Bluetooth adapter's scan callbacks. Each test waits through settle for a stored record, a
 * found row or the pairing tip, then checks what the device received and what the DeviceRepository
 * holds. setUp clears the database cache, starts the server and logs in as u1; tearDown disposes
 * the link through PowerBankBleConnector, logs out and stops the server and Koin.
 */
package com.dratanex.iot.connect.ui.dev.bind

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.auth.AuthManager
import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.care.domain.model.EnvData
import com.dratanex.care.domain.model.ProductItem
import com.dratanex.care.domain.model.impl.UserInfo
import com.dratanex.care.domain.repo.DeviceRepository
import com.dratanex.care.domain.repo.ProductRepository
import com.dratanex.db.instance.AppDatabase
import com.dratanex.device.ble.GattStandInLink
import com.dratanex.device.device.powerbank.Pb610BlePowerBank
import com.dratanex.iot.connect.R
import com.dratanex.network.client.ApiClientInitializer
import com.dratanex.network.standin.BackendStandIn
import com.rousetime.android_startup.provider.StartupProvider
import connector.PowerBankBleConnector
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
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
 * A PB610 advertised over BLE (with its MAC) is set up from the setup
 * activity: bind check, authenticated connect through the session's PowerBankBleConnector, then
 * stored as the user's device. A device whose bind check fails is not connected.
 */
@RunWith(RobolectricTestRunner::class)
class Pb610BleSetupTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: BackendStandIn
    private val pb = Pb610BlePowerBank()
    private lateinit var link: GattStandInLink
    private lateinit var screen: BleDeviceSetupActivity

    @Before
    fun setUp() {
        AppDatabase::class.java.getDeclaredField("databaseCache").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
        Robolectric.setupContentProvider(StartupProvider::class.java)
        server = BackendStandIn.start().apply { selectAsEnvironment() }
        AppDatabase.setEnvironment("", "u1")
        runBlocking {
            GlobalContext.get().get<AuthManager>()
                .login(EnvData(appUrl = server.baseUrl, countryId = "US"), "token", "refresh", UserInfo(userId = "u1"))
        }
        // Each test gets a fresh GattStandInLink to the same power bank object pb.
        link = GattStandInLink("AA:BB:CC:DD:EE:61", pb)
    }

    @After
    fun tearDown() {
        // Disposal goes through the PowerBankBleConnector from Koin, so it runs before stopKoin.
        runBlocking { GlobalContext.get().get<PowerBankBleConnector>().disposeDevice(link.mac) }
        runBlocking { GlobalContext.get().get<AuthManager>().logout() }
        server.stop()
        stopKoin()
    }

    /**
     * Up to 1000 rounds of advancing the looper clock by 10 ms and sleeping 10 ms, about 10 s; it
     * throws if the predicate never holds.
     */
    private fun settle(until: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS)   // the clock runs as the test waits
            if (until()) return
            Thread.sleep(10)
        }
        error("the screen did not get there")
    }

    private fun View.find(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
        else -> null
    }

    /**
     * inBindMode and bindId are the two inputs the tests vary; serial 030006 and the link's MAC
     * are fixed.
     */
    private fun open(inBindMode: Boolean, bindId: String? = null) {
        val device = BleScanDevice.Default(name = "DRATANEX PB610", bleMac = link.mac, localIcon = null,
            productInfo = ProductItem(serialNo = "030006", name = "PB610"), inBindMode = inBindMode, bindId = bindId)
        screen = Robolectric.buildActivity(BleDeviceSetupActivity::class.java,
            Intent(app, BleDeviceSetupActivity::class.java).putExtra("param_device", device)).setup().get()
    }

    /**
     * Null until the setup flow stores a record for the link's MAC.
     */
    private fun bound() = runBlocking { GlobalContext.get().get<DeviceRepository>().findDeviceByMac(link.mac) }

    @Test
    fun pb610IsConnectedAuthenticatedAndBound() {
        open(inBindMode = true)
        settle { bound() != null }
        assertTrue(pb.device.received.contains(0x05))                       // the bind id was written
        assertTrue(GlobalContext.get().get<PowerBankBleConnector>().isConnected(link.mac))
        val device = bound()!!
        // The stored record must carry the product serial, the logged-in user and the product
        // name.
        assertEquals(listOf("030006", "u1", "PB610"), listOf(device.productSerialNo, device.userId, device.deviceName))
    }

    @Test
    fun pb610FoundByTheScanIsBound() {
        // The server's product list holds only 030006, and the refresh below loads it so the
        // scanned device can be matched to that product.
        server.products = listOf(mapOf("productCode" to "030006", "productName" to "PB610"))
        // The API client is pointed at this test's server before the product refresh.
        ApiClientInitializer.configure("US", "en", server.baseUrl)
        runBlocking { GlobalContext.get().get<ProductRepository>().refresh(false) }
        // Scan, connect and location permissions are granted so the find page is free to start
        // scanning.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // The scanned device's name is set to match the advertised name.
        shadowOf(link.device).setName("DRATANEX PB610")
        // As the product list starts it: the product picked, no MAC; the find page scans.
        screen = Robolectric.buildActivity(BleDeviceSetupActivity::class.java, Intent(app, BleDeviceSetupActivity::class.java)
            .putExtra("param_device", BleScanDevice.DeviceTbd(name = "PB610", productInfo = ProductItem(serialNo = "030006", name = "PB610")))).setup().get()
        val adapter = shadowOf(BluetoothAdapter.getDefaultAdapter())
        // Advertisements can only be delivered once the page has registered a scan callback.
        settle { adapter.leScanCallbacks.isNotEmpty() }
        // Each registered callback receives the power bank's advertisement for its MAC at RSSI
        // -40.
        adapter.leScanCallbacks.forEach { it.onLeScan(link.device, -40, pb.advertisement(link.mac)) }
        // First row of the find page's device list, or null while the page, its view or the row is
        // missing.
        val found = { screen.supportFragmentManager.findFragmentByTag("find")?.view?.findViewById<RecyclerView>(R.id.rvDevices)?.getChildAt(0) }
        settle { found() != null }
        found()!!.performClick()
        settle { bound() != null }
        assertEquals("030006", bound()!!.productSerialNo)
        var detail: Intent? = null                          // after the main screen, the device's page
        // Started intents are drained until one for PB610DetailActivity appears, since other
        // activities such as the main screen are started first; generateSequence ends at the first
        // null.
        settle { detail = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className?.endsWith("PB610DetailActivity") == true }; detail != null }
        assertEquals(link.mac, detail!!.getStringExtra("extra_device_mac"))
    }

    @Test
    fun bindCheckFailsAndNothingIsConnected() {
        open(inBindMode = false, bindId = "00000000")                        // bound to another phone
        // The pairing tip page is the sign that the bind check failed.
        settle { screen.supportFragmentManager.findFragmentByTag("tip")?.view?.find(app.getString(R.string.setup_tip_pairing_title)) != null }
        // The device received nothing and no record was stored, so the failed check stopped the
        // flow before any connect.
        assertTrue(pb.device.received.isEmpty())
        assertNull(bound())
    }
}
