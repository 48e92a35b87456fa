package com.dratanex.iot.connect.ui.dev

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.os.Looper
import android.view.View
import androidx.core.os.BundleCompat
import androidx.recyclerview.widget.RecyclerView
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
import com.dratanex.iot.connect.ui.dev.bind.ScanDeviceActivity
import com.dratanex.iot.connect.ui.dev.bind.ScanTargetDevActivity
import com.dratanex.network.client.ApiClientInitializer
import com.dratanex.network.standin.BackendStandIn
import com.rousetime.android_startup.provider.StartupProvider
import connector.PowerBankBleConnector
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadows.ShadowToast

/** A scanned PB610 opened on the bind screen (from the product list through the scan target list). */
@RunWith(RobolectricTestRunner::class)
class PB610BindActivityTest {
    /**
     * JUnit builds a new instance for each test, so this is read again for every test.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: BackendStandIn
    private val pb = Pb610BlePowerBank()
    private lateinit var link: GattStandInLink

    @Before
    fun setUp() {
        // Empties AppDatabase's private static cache through reflection, so a database opened by
        // an earlier test is not reused. Renaming that field makes this throw
        // NoSuchFieldException.
        AppDatabase::class.java.getDeclaredField("databaseCache").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
        Robolectric.setupContentProvider(StartupProvider::class.java)
        // Started before login because the login below is given its baseUrl as appUrl.
        server = BackendStandIn.start().apply { selectAsEnvironment() }
        // Opens the database for u1, the same user id the login below uses.
        AppDatabase.setEnvironment("", "u1")
        runBlocking {
            GlobalContext.get().get<AuthManager>()
                .login(EnvData(appUrl = server.baseUrl, countryId = "US"), "token", "refresh", UserInfo(userId = "u1"))
        }
        link = GattStandInLink("AA:BB:CC:DD:EE:67", pb)
    }

    @After
    fun tearDown() {
        // Disposes the device by its MAC so a connection left by one test does not carry into the
        // next.
        runBlocking { GlobalContext.get().get<PowerBankBleConnector>().disposeDevice(link.mac) }
        runBlocking { GlobalContext.get().get<AuthManager>().logout() }
        server.stop()
        stopKoin()
    }

    /**
     * Up to 1500 rounds, each advancing the main looper by 10 ms and then sleeping 10 ms, so at
     * least about 15 s of wall clock. The condition is checked after each round, and the method
     * fails when it never holds.
     */
    private fun settle(until: () -> Boolean) {
        repeat(1500) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS)
            if (until()) return
            Thread.sleep(10)
        }
        error("the screen did not get there")
    }

    /**
     * Builds the scanned device the bind screen starts with; inBindMode and bindId are the only
     * inputs the tests vary.
     */
    private fun open(inBindMode: Boolean, bindId: String? = null): PB610BindActivity {
        val device = BleScanDevice.Default(name = "DRATANEX PB610", bleMac = link.mac, localIcon = null,
            productInfo = ProductItem(serialNo = "030006", name = "PB610"), inBindMode = inBindMode, bindId = bindId)
        // The device travels in the intent built by createIntent; its third argument is null in
        // every test.
        return Robolectric.buildActivity(PB610BindActivity::class.java, PB610BindActivity.createIntent(app, device, null)).setup().get()
    }

    private fun bound() = runBlocking { GlobalContext.get().get<DeviceRepository>().findDeviceByMac(link.mac) }

    /**
     * The guide counts as shown when the bottom button is visible.
     */
    private fun PB610BindActivity.guideShown() = findViewById<View>(R.id.btn_bottom)!!.visibility == View.VISIBLE

    @Test
    fun deviceInBindModeIsBoundAndTheDetailScreenOpens() {
        val screen = open(inBindMode = true)
        // The screen finishes on success and on refusal alike, so only the asserts below tell the
        // cases apart.
        settle { screen.isFinishing }
        assertTrue(0x05 in pb.device.received)                              // the bind (user config) reached the device
        assertTrue(GlobalContext.get().get<PowerBankBleConnector>().isConnected(link.mac))
        assertEquals("PB610", bound()!!.deviceName)
        // The detail screen is started from the application, with the MAC under extra_device_mac.
        val detail = shadowOf(app).nextStartedActivity
        assertEquals(PB610DetailActivity::class.java.name, detail.component!!.className)
        assertEquals(link.mac, detail.getStringExtra("extra_device_mac"))
    }

    @Test
    fun foreignBindIdClosesTheScanTargetsBindPageAndSendsNoBind() {
        val screen = open(inBindMode = false, bindId = "00000000")          // bound to another phone
        settle { screen.isFinishing }
        // This is the same toast as in the silent-device case, so the toast alone does not tell
        // the two refusals apart.
        assertEquals(app.getString(R.string.str100000000000178), ShadowToast.getTextOfLatestToast())
        assertFalse(screen.guideShown())
        // Nothing was written to the device and nothing was saved.
        assertTrue(pb.device.received.isEmpty())
        assertNull(bound())
    }

    @Test
    fun silentDeviceIsReleasedAndTheScanTargetsBindPageCloses() {
        pb.device.silent = true                                             // linked, but the bind gets no answer
        val screen = open(inBindMode = true)
        settle { screen.isFinishing }
        assertEquals(app.getString(R.string.str100000000000178), ShadowToast.getTextOfLatestToast())
        // After a silent device the link is released, unlike the bind-mode case, which stays
        // connected.
        assertFalse(GlobalContext.get().get<PowerBankBleConnector>().isConnected(link.mac))
        assertNull(bound())
        // No other screen was started.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun productListOpensTheGuideWhoseScanOpensTheBindPage() {
        // The backend lists one product whose code matches serialNo 030006 used in open.
        server.products = listOf(mapOf("productCode" to "030006", "productName" to "DRATANEX PB610"))
        ApiClientInitializer.configure("US", "en", server.baseUrl)
        runBlocking { GlobalContext.get().get<ProductRepository>().refresh(false) }
        // Grants the scan, connect and location permissions up front so no permission request
        // stands between the scan page and its scan.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(link.device).setName("DRATANEX PB610")
        val products = Robolectric.buildActivity(ScanDeviceActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.rvProductItemList)!!
        // Two rows are expected for the one backend product; the PB610 is then tapped at position
        // 1.
        settle { products.adapter?.itemCount == 2 }
        // RecyclerView only creates view holders after measure and layout, so the list is laid out
        // on a 1080 by 1920 frame before the holder lookup.
        products.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        products.layout(0, 0, 1080, 1920)
        products.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val guide = shadowOf(app).nextStartedActivity                     // the PB610 product: its guide, no setup
        assertEquals(ScanTargetDevActivity::class.java.name, guide.component!!.className)
        // No guide for this product: the guide page goes on to the scan page, which lists the advertised PB610.
        val screen = Robolectric.buildActivity(ScanTargetDevActivity::class.java, guide).setup().get()
        // The scan page's LE scan shows up as callbacks registered on the shadow adapter.
        val adapter = shadowOf(BluetoothAdapter.getDefaultAdapter())
        settle { adapter.leScanCallbacks.isNotEmpty() }
        adapter.leScanCallbacks.forEach { it.onLeScan(link.device, -40, pb.advertisement(link.mac)) }
        // Looked up again on each call because the fragment or its list may not exist yet; this is
        // null until the first row is there.
        val row = { screen.supportFragmentManager.findFragmentByTag("scan_target_dev")?.view?.findViewById<RecyclerView>(R.id.rvDevices)?.getChildAt(0) }
        settle { row() != null }
        row()!!.performClick()
        val bind = shadowOf(screen).nextStartedActivity
        assertEquals(PB610BindActivity::class.java.name, bind.component!!.className)
        assertEquals(link.mac, BundleCompat.getParcelable(bind.extras!!, "device", BleScanDevice.Default::class.java)!!.bleMac)
    }
}
