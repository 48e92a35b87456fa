/*
 * Drives BleDeviceSetupActivity under Robolectric against a local backend, an SDK gateway and an
 * in-process charger reached through a GATT link. setUp starts the backend and gateway, has the
 * gateway redeem auth codes through the backend, grants the Bluetooth and location permissions,
 * then signs up through RegisterActivity so that a session and the product catalog exist before
 * any setup screen opens. Each test opens the setup activity with a scanned-device extra and moves
 * between its pages, which it finds by fragment tag, polling with settle because network replies
 * arrive on other threads. Assertions read the charger object's joined Wi-Fi and license and the
 * DeviceRepository's bound device. tearDown shuts down the signaling session, the rtcx MQTT
 * adapter, the gateway, the backend and Koin.
 */
package com.dratanex.iot.connect.ui.dev.bind

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.care.domain.model.LocalWifiInfo
import com.dratanex.care.domain.model.ProductItem
import com.dratanex.care.domain.repo.DeviceRepository
import com.dratanex.care.domain.repo.ProductRepository
import com.dratanex.care.domain.repo.WifiListRepository
import com.dratanex.care.repo.provider.SessionScopeProvider
import com.dratanex.device.ble.GattStandInLink
import com.dratanex.device.mqtt.core.MqttAppManager
import com.dratanex.device.device.zc.ZcChargerStandIn
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.ui.fragment.deviceSetup.BottomWifiListDialog
import com.dratanex.iot.connect.ui.user.RegisterActivity
import com.dratanex.network.client.ApiClientInitializer
import com.dratanex.network.standin.BackendStandIn
import com.dratanex.uikit.widget.UStateInputView
import com.ixleto.iot.appsdk.SdkTestSupport
import com.ixleto.iot.appsdk.libsignaling.session.IoTSignalingSessionMgr
import com.ixleto.iot.appsdk.standin.GatewayStandIn
import com.rousetime.android_startup.provider.StartupProvider
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * A ZC charger (the BLE stand-in) is added from the setup activity:
 * found by the find page's BLE scan, connected (AES handshake, user id, SN, Bluetooth bind), given
 * the Wi-Fi, then bound in the cloud with its RTCX license. Backend, SDK gateway and charger are
 * stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.facebook.react.internal.featureflags"])   // the charger's page: React Native's JNI flags do nothing
class ZcChargerSetupTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var backend: BackendStandIn
    private lateinit var gateway: GatewayStandIn
    /**
     * The one access point's SSID and password are the ones the bound-path tests enter, and its
     * SSID is what joinedWifi is expected to report.
     */
    private val charger = ZcChargerStandIn().apply { accessPoints += ZcChargerStandIn.AccessPoint("home", -40, "pw-home-1") }
    /**
     * The link's device carries the charger's MAC and is the device handed to the LE scan
     * callbacks.
     */
    private lateinit var link: GattStandInLink
    /**
     * The controller is kept so that a test can pause and resume the activity; screen is what
     * page() searches.
     */
    private lateinit var controller: ActivityController<BleDeviceSetupActivity>
    private lateinit var screen: BleDeviceSetupActivity

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(StartupProvider::class.java)
        backend = BackendStandIn.start().apply { selectAsEnvironment() }
        // The single product's code matches the serialNo that open() passes and the
        // productSerialNo asserted once the device is bound.
        backend.products = listOf(mapOf("productCode" to "000000", "productName" to charger.name))
        // Auth codes issued during the app's sign-in are redeemed through the backend, which ties
        // the gateway account to the backend session.
        gateway = SdkTestSupport.startGateway().apply { authCodes = backend::redeemAuthCode }
        Thread.sleep(600)   // the signaling session ignores a login less than 500 ms after the previous one
        backend.appInfo["rtcx"] = mapOf("appKey" to SdkTestSupport.APP_KEY, "appSecret" to SdkTestSupport.APP_SECRET,
            "oauthClientId" to "care-app", "appGatewayDomain" to "http://${gateway.hostPort}", "authFlag" to "care")
        // This gateway account uses the same email that signIn registers.
        gateway.addAccount("ann@example.com", "")
        // The permissions are granted before any screen opens, so the find page can scan without
        // prompting.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        link = GattStandInLink(charger.mac, charger)
        // The scan result then reports the charger's name, which is the text the find page's row
        // is matched on.
        shadowOf(link.device).setName(charger.name)
        // signIn runs last, after the backend, gateway and rtcx app info are in place.
        signIn()
    }

    @After
    fun tearDown() {
        IoTSignalingSessionMgr.uninit()
        MqttAppManager.getInstance().uninstallAdapter("rtcx")   // installed when the bound device was subscribed
        gateway.close()
        backend.stop()
        stopKoin()
    }

    private fun signIn() {
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        register.binding.accountInput.setText("ann@example.com")
        register.binding.sendCodeText.performClick()
        // The verification code is read from the backend once it has been issued for this email,
        // with no inbox involved.
        settle { backend.lastCode("register", "ann@example.com") != null }
        register.binding.verificationCodeInput.setText(backend.lastCode("register", "ann@example.com"))
        register.binding.passwordInput.setText("secret1")
        register.binding.termsView.termsChecked = true
        register.binding.termsView.findViewById<View>(R.id.action_button)!!.performClick()
        // The session opens before the sign-in starts the main screen: wait for both, then take that start.
        settle { SessionScopeProvider.scope?.closed == false && shadowOf(app).peekNextStartedActivity() != null }
        // This drains every start queued so far, including the main screen, so that later peeks
        // and reads see only activities started by the setup; the first test expects exactly two.
        while (shadowOf(app).nextStartedActivity != null) Unit
        ApiClientInitializer.configure("US", "en", backend.baseUrl)
        // The main screen loads the product catalog (the setup starts from there).
        runBlocking { GlobalContext.get().get<ProductRepository>().refresh(false) }
    }

    /**
     * Runs at most 1500 rounds, each idling 10 ms of looper time, checking the condition and
     * sleeping 10 ms, which is about 15 s on both clocks before it throws. The condition is
     * checked after each idle, so a state reached during the first idle ends the wait.
     */
    private fun settle(until: () -> Boolean) {
        repeat(1500) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS)   // the clock runs as the test waits
            if (until()) return
            Thread.sleep(10)
        }
        error("the screen did not get there")
    }

    /**
     * A fragment that exists but is hidden yields null, so waiting on page(tag) waits for that
     * page to be shown and not merely added.
     */
    private fun page(tag: String): View? = screen.supportFragmentManager.findFragmentByTag(tag)?.takeIf { it.isVisible }?.view

    /**
     * Depth-first search in child order for a shown TextView whose text equals [text] exactly; it
     * returns the first match, or null.
     */
    private fun View.find(text: String): View? = when {
        this is TextView && this.text.toString() == text && isShown -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
        else -> null
    }

    private fun open(forceGuide: Boolean = false) {
        // The device carries only a name and product info and no MAC, so the charger has to be
        // found by the find page's scan.
        val device = BleScanDevice.DeviceTbd(name = charger.name, productInfo = ProductItem(serialNo = "000000", name = charger.name))
        controller = Robolectric.buildActivity(BleDeviceSetupActivity::class.java,
            Intent(app, BleDeviceSetupActivity::class.java).putExtra("param_device", device).putExtra("param_force_guide", forceGuide)).setup()
        screen = controller.get()
    }

    /** From the find page: the charger advertises, is picked, connected and bound over Bluetooth; the Wi-Fi page shows. */
    private fun toWifiPage(): View {
        open()
        // Waits until the find page is visible and has registered at least one LE scan callback.
        settle { page("find") != null && shadowOf(BluetoothAdapter.getDefaultAdapter()).leScanCallbacks.isNotEmpty() }
        // Every registered callback gets the charger's device, RSSI -40 and its advertisement
        // bytes.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).leScanCallbacks.forEach { it.onLeScan(link.device, -40, charger.advertisement()) }
        // The row is counted only once it shows the charger's name; an empty row does not end the
        // wait.
        settle { page("find")?.findViewById<RecyclerView>(R.id.rvDevices)?.getChildAt(0)?.find(charger.name) != null }
        page("find")!!.findViewById<RecyclerView>(R.id.rvDevices)!!.getChildAt(0).performClick()
        settle { page("wifiConfig") != null }
        return page("wifiConfig")!!
    }

    /**
     * Returns the edit text inside the UStateInputView with [id]; a missing view throws.
     */
    private fun View.input(id: Int) = findViewById<UStateInputView>(id)!!.getEditText()

    private fun enterWifi(wifi: View, ssid: String, password: String) {
        wifi.input(R.id.ssidInputView).setText(ssid)
        wifi.input(R.id.passwordInputView).setText(password)
        // The button is found by its shown text, so the page must be laid out with that text
        // visible.
        wifi.find("Next")!!.performClick()
    }

    @Test
    fun chargerIsFoundConfiguredAndBound() {
        enterWifi(toWifiPage(), "home", "pw-home-1")
        // Bound: the charger's page over the main screen (the latest start comes first).
        val started = mutableListOf<String?>()
        // Each round drains the activities started since the last round in the order
        // nextStartedActivity returns them, and appends their short class names; polling ends once
        // at least two have been collected.
        settle { started += generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.shortClassName }; started.size >= 2 }
        assertEquals(listOf("com.dratanex.core.DratanexRnActivity", ".ui.MainActivity"), started)
        assertEquals("home", charger.joinedWifi)
        assertNotNull(charger.license)
        val bound = runBlocking { GlobalContext.get().get<DeviceRepository>().findDeviceBySN(charger.sn) }
        // Comparing pairs checks the product code and the BLE MAC in a single assertion; a missing
        // device gives null to null.
        assertEquals("000000" to charger.mac, bound?.productSerialNo to bound?.bleMac)
    }

    /** A forced guide (GuideDisplayMapper): the product's steps by stepNo, the last without a text gets the closing one; then the find page. */
    @Test
    fun forcedGuideShowsTheProductsStepsInOrder() {
        // The steps are listed out of order, stepNo 2 before 1, and the test expects "Plug it in"
        // first with its own button text "Go"; "Hold the button" has no confirmButtonText, so its
        // button shows the string resource used below.
        backend.products = listOf(mapOf("productCode" to "000000", "productName" to charger.name, "guideSteps" to listOf(
            mapOf("stepNo" to 2, "title" to "Hold the button"), mapOf("stepNo" to 1, "title" to "Plug it in", "confirmButtonText" to "Go"))))
        // The catalog is refreshed again so the repository holds the guide steps before the
        // activity opens.
        runBlocking { GlobalContext.get().get<ProductRepository>().refresh(false) }
        open(forceGuide = true)
        settle { page("guide")?.find("Plug it in") != null }
        page("guide")!!.find("Go")!!.performClick()
        settle { page("guide")?.find("Hold the button") != null }
        page("guide")!!.find(app.getString(R.string.str100000000000166))!!.performClick()
        settle { page("find") != null }
    }

    @Test
    fun findPageBluetoothOffThenNothingFound() {
        // With Bluetooth off before the page opens, the find page shows its tip in place of a
        // scan.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        open()
        settle { page("find")?.findViewById<View>(R.id.tipContainer)?.isShown == true }
        page("find")!!.findViewById<View>(R.id.tipContainer)!!.performClick()
        // The tip asks for Bluetooth through an activity-for-result, which is read from the
        // activity's shadow.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(screen).nextStartedActivityForResult?.intent?.action)

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        controller.pause().resume()   // back from the Bluetooth request: the page checks again and scans
        settle { shadowOf(BluetoothAdapter.getDefaultAdapter()).leScanCallbacks.isNotEmpty() }
        shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.SECONDS)   // the scan times out
        settle { page("find")?.find("No device found") != null }
        // Retry must both register a scan again and hide the empty message.
        page("find")!!.find("Retry")!!.performClick()
        settle { shadowOf(BluetoothAdapter.getDefaultAdapter()).leScanCallbacks.isNotEmpty() && page("find")?.find("No device found") == null }
    }

    @Test
    fun wifiFieldsFilterAndRememberedPassword() {
        // The network is remembered before the Wi-Fi page opens.
        GlobalContext.get().get<WifiListRepository>().rememberWifi(LocalWifiInfo("office", "office-pass"))
        val wifi = toWifiPage()
        // The input is "caf", an emoji written as a surrogate pair, "e" and 40 x's; the field
        // drops the emoji and keeps 32 characters, "cafe" plus 28 x's.
        wifi.input(R.id.ssidInputView).setText("caf\uD83D\uDE00e" + "x".repeat(40))
        assertEquals("cafe" + "x".repeat(28), wifi.input(R.id.ssidInputView).text.toString())
        wifi.input(R.id.ssidInputView).setText("office")
        // Typing a remembered SSID fills its saved password in.
        settle { wifi.input(R.id.passwordInputView).text.toString() == "office-pass" }
        // The Wi-Fi sheet (the SSID field's icon) lists the remembered network under its own header.
        fun View.all(): Sequence<View> = sequenceOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { g.getChildAt(it).all() } } ?: emptySequence())
        wifi.findViewById<View>(R.id.ssidInputView)!!.all().filterIsInstance<ImageButton>().last().performClick()   // its right icon (the clear button comes first)
        settle {
            // The sheet is a child fragment of one of the activity's fragments; until it has a
            // view, the round returns false and settle goes on.
            val list = screen.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .filterIsInstance<BottomWifiListDialog>().firstOrNull()?.view?.findViewById<RecyclerView>(R.id.rvWifiList) ?: return@settle false
            // Measuring and laying out at a fixed 1080 by 1920 makes the list create its rows, so
            // their texts can be read.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            list.all().filterIsInstance<TextView>().map { it.text.toString() }.toList().containsAll(listOf(app.getString(R.string.str100000000000297), "office"))
        }
    }

    /** The Wi-Fi password rule (WifiHelper): under 8 or over 63 characters shows why, and Next sends nothing to the charger. */
    @Test
    fun wifiPasswordOutside8To63IsRefusedWithoutSending() {
        // At 64 characters this is one over the limit; the "attic" access point accepts it, so
        // only the app's own rule can stop the send.
        val long = "p".repeat(64)
        charger.accessPoints += ZcChargerStandIn.AccessPoint("attic", -50, long)
        val wifi = toWifiPage()
        // "short" has 5 characters, and the reason shows while typing, without pressing Next.
        wifi.input(R.id.passwordInputView).setText("short")
        settle { wifi.find(app.getString(R.string.str100000000000308)) != null }
        enterWifi(wifi, "attic", long)
        settle { wifi.find(app.getString(R.string.str100000000000307)) != null }
        // Two more seconds of looper time let any pending send happen before the charger and the
        // page are checked.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        assertEquals(null to true, charger.joinedWifi to (page("wifiConfig") != null))
    }

    @Test
    fun refusedLicenseShowsFailPageAndRetryBinds() {
        // The backend refuses the first license request only, so the retry gets one.
        backend.licenseRefusals = 1
        enterWifi(toWifiPage(), "home", "pw-home-1")
        settle { page("fail")?.find(app.getString(R.string.setup_fail_bind)) != null }
        assertEquals(null, charger.license)
        page("fail")!!.find("Retry")!!.performClick()
        // Bound once the setup has ended by opening the charger's page: left running, it would open it in the next test.
        settle { charger.license != null && shadowOf(app).peekNextStartedActivity() != null }
        assertNotNull(runBlocking { GlobalContext.get().get<DeviceRepository>().findDeviceBySN(charger.sn) })
    }
}
