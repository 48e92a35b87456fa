/*
 * Tests the main screen's tabs, hosted in a ViewPager2 through MainPagerAdapter inside a plain
 * FragmentActivity, after signing up against the local backend. Cloud device calls go to an
 * in-test CloudDeviceService loaded into Koin's RepoSessionScope: it returns one smart charger
 * until anything is unbound, records unbind and rename calls and counts fetches. devicesPage signs
 * in, shows the Device tab and waits until the start's refreshes have gone quiet, so each test
 * acts on a settled list. Tests then drive rows, the more menu, pull to refresh, a BLE power bank
 * card, React Native pages and the product list, polling with waitFor. tearDown also closes the
 * device database and clears MMKV's static fields, so the next test sets them up again.
 */
package com.dratanex.iot.connect.ui.fragment.home

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.auth.AuthManager
import app.caldatro.EnginePool
import app.caldatro.JsHostStandIn
import app.device.cloud.CloudDeviceService
import com.dratanex.care.domain.enum_.CloudDevice
import com.dratanex.care.domain.enum_.DeviceExtData
import com.dratanex.care.domain.repo.DeviceRepository
import com.dratanex.care.repo.di.RepoSessionScope
import com.dratanex.care.repo.provider.SessionScopeProvider
import com.dratanex.commonui.utils.Permission
import com.dratanex.container.RnContainerFragment
import com.dratanex.core.DratanexRnActivity
import com.dratanex.db.entity.DeviceEntity
import com.dratanex.db.instance.AppDatabase
import com.dratanex.device.ble.GattStandInLink
import com.dratanex.device.device.powerbank.Pb610BlePowerBank
import com.dratanex.iot.connect.manager.PowerBankBleManager
import com.dratanex.iot.connect.ui.dev.PB610DetailActivity
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.PromiseImpl
import com.dratanex.device.mqtt.core.MqttAppManager
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.adapter.MainPagerAdapter
import com.dratanex.iot.connect.data.TabItem
import com.dratanex.iot.connect.ui.user.RegisterActivity
import com.dratanex.iot.connect.viewModel.MainTab
import com.dratanex.network.client.ApiClientInitializer
import com.dratanex.network.standin.BackendStandIn
import com.dratanex.permission.PermissionCompat
import com.dratanex.uikit.dialog.UActionSheet
import com.dratanex.uikit.widget.UListItemView
import com.ixleto.iot.appsdk.SdkTestSupport
import com.ixleto.iot.appsdk.libsignaling.session.IoTSignalingSessionMgr
import com.ixleto.iot.appsdk.standin.GatewayStandIn
import com.rousetime.android_startup.provider.StartupProvider
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mmkv.MMKV
import device.info.DeviceUnbindRequest
import deviceinfo.DeviceInfo2
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import androidx.core.os.BundleCompat
import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.iot.connect.ui.dev.bind.BindHelpActivity
import com.dratanex.iot.connect.ui.dev.bind.BleDeviceSetupActivity
import com.dratanex.iot.connect.ui.dev.bind.ScanDeviceActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The main screen's tabs, hosted in a pager the way MainActivity hosts them,
 * after signing in against the backend stand-in (device cloud: one desktop charger).
 */
@RunWith(RobolectricTestRunner::class)
class DevicesFragmentTest {
    private lateinit var backend: BackendStandIn
    private lateinit var gateway: GatewayStandIn
    private val email = "ann@example.com"
    /**
     * Unique codes passed to unbindDevice; once any is recorded, fetchDeviceList returns an empty
     * list, so a delete is not undone by a later fetch.
     */
    private val unbound = mutableListOf<String>()
    private val renamed = mutableListOf<String>()
    /**
     * Counts fetchDeviceList calls; devicesPage waits for at least three, and the refresh test
     * waits for one more.
     */
    private var fetches = 0

    private val cloud = object : CloudDeviceService {
        // Every call succeeds: one charger "Desk" with id ZC0001, or nothing once unbound is not
        // empty, and the fetch counter goes up after the result is built.
        override suspend fun fetchDeviceList() = Result.success(if (unbound.isNotEmpty()) emptyList() else listOf(CloudDevice(
            productSerialNo = "000000", deviceId = "ZC0001", deviceName = "Desk", deviceType = "smart_charger",
            extData = DeviceExtData.ZC(iotId = "pkZc_zc01", deviceName = "zc01", productKey = "pkZc")))).also { fetches++ }
        override suspend fun unbindDevice(body: DeviceUnbindRequest) = Result.success(true).also { unbound += body.deviceUniqueCode }
        override suspend fun resetFactoryCharger(params: Map<String, Any>) = Result.success(true)
        // Each rename succeeds and records the new name, which the rename test compares with a
        // one-item list.
        override suspend fun updateDeviceName(device: DeviceInfo2, newDeviceName: String) = Result.success(Unit).also { renamed += newDeviceName }
    }

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(StartupProvider::class.java)
        // loadKoinModules needs a started Koin, hence the startup provider first; inside a
        // RepoSessionScope, CloudDeviceService resolves to the object above.
        loadKoinModules(module { scope<RepoSessionScope> { scoped<CloudDeviceService> { cloud } } })
        backend = BackendStandIn.start().apply { selectAsEnvironment() }
        gateway = SdkTestSupport.startGateway().apply { authCodes = backend::redeemAuthCode }
        backend.appInfo["rtcx"] = mapOf("appKey" to SdkTestSupport.APP_KEY, "appSecret" to SdkTestSupport.APP_SECRET,
            "oauthClientId" to "care-app", "appGatewayDomain" to "http://${gateway.hostPort}", "authFlag" to "care")
        gateway.addAccount(email, "")
        // The gateway device uses the ids from extData and starts with powerstate 0.
        gateway.addDevice(email, "pkZc", "zc01", "Desk charger").properties["powerstate"] = 0
    }

    @After
    fun tearDown() {
        IoTSignalingSessionMgr.uninit()
        MqttAppManager.getInstance().uninstallAdapter("rtcx")
        gateway.close()
        backend.stop()
        stopKoin()
        // The device database is closed and, through reflection, MMKV's root directory and
        // instance map are cleared, so the next test's startup initializes MMKV again.
        AppDatabase.getDeviceManagerDB().close()
        MMKV::class.java.getDeclaredField("rootDir").apply { isAccessible = true }.set(null, null)
        (MMKV::class.java.getDeclaredField("instances").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** Runs the main looper, its clock kept with real time, until [done] holds (network answers come on other threads). */
    private fun waitFor(done: () -> Boolean) {
        // A real-time limit of 30 s; each round idles 20 ms of looper time, then fails the test if
        // the limit has passed, then sleeps 20 ms.
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    private fun signIn() {
        val screen = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        screen.binding.accountInput.setText(email)
        screen.binding.sendCodeText.performClick()
        waitFor { backend.lastCode("register", email) != null }
        screen.binding.verificationCodeInput.setText(backend.lastCode("register", email))
        screen.binding.passwordInput.setText("secret1")
        screen.binding.termsView.termsChecked = true
        screen.binding.termsView.findViewById<View>(R.id.action_button)!!.performClick()
        // Waits only for an open session; the main screen's start stays queued.
        waitFor { SessionScopeProvider.scope?.closed == false }
        ApiClientInitializer.configure("US", "en", backend.baseUrl)
    }

    /** Hosts the main pager with the three tabs and shows page [index]. */
    private fun showTab(index: Int): FragmentActivity {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The pager gets a generated id before it becomes the content view.
        val pager = ViewPager2(activity).apply { id = View.generateViewId() }
        activity.setContentView(pager)
        // There is one TabItem per MainTab entry in enum order, so a tab's ordinal is its page
        // index.
        pager.adapter = MainPagerAdapter(activity, MainTab.entries.map { TabItem(it) })
        // Without smooth scrolling the page is current after a single idle.
        pager.setCurrentItem(index, false)
        ShadowLooper.idleMainLooper()
        return activity
    }

    private lateinit var host: FragmentActivity

    /** Signs in, shows the Device tab and waits for the account's device to be listed. */
    private fun devicesPage(): View {
        signIn()
        host = showTab(MainTab.Device.ordinal)
        // Only the shown page's fragment is resumed; single fails if none or several are.
        val page = host.supportFragmentManager.fragments.single { it.isResumed }
        assertTrue(page is DevicesFragment)
        val list = page.requireView().findViewById<RecyclerView>(R.id.rv_devices)!!
        // The one row is the cloud's charger.
        waitFor { (list.adapter?.itemCount ?: 0) == 1 }
        // The start's refreshes are over: three cloud fetches, the RTCX details merged (the device's
        // properties read after its detail) and the gateway quiet for a second. A refresh still
        // running would write its fetched list back after a delete, or drop a device bound locally.
        var calls = -1
        var quietSince = 0L
        waitFor {
            // Whenever the count of gateway calls changes, the quiet timer restarts; for example,
            // a call at t = 5 s pushes the earliest finish to just past 6 s.
            if (gateway.calls.size != calls) { calls = gateway.calls.size; quietSince = System.currentTimeMillis() }
            // dropWhile keeps the calls from the first entity-get on, so the properties call must
            // come at or after the detail read.
            fetches >= 3 && System.currentTimeMillis() - quietSince > 1000 &&
                "/client/thing/properties/get/all" in gateway.calls.dropWhile { it != "/client/device/entity/get" }
        }
        return page.requireView()
    }

    /** Lays [list] out and returns its row [index]. */
    private fun row(list: RecyclerView, index: Int = 0): View {
        // Laid out at a fixed size so the list creates holders; a row that is not laid out gives
        // null, and the !! throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(index)!!.itemView
    }

    @Test
    fun deviceTabListsTheAccountsDevices() {
        val list = devicesPage().findViewById<RecyclerView>(R.id.rv_devices)!!
        assertEquals("Desk", row(list).findViewById<TextView>(R.id.tv_device_name)!!.text.toString())
    }

    @Test
    fun toggleSwitchesBetweenListAndBigCards() {
        val view = devicesPage()
        val list = view.findViewById<View>(R.id.rv_devices)!!
        val cards = view.findViewById<ViewPager2>(R.id.vp_devices)!!
        // The starting mode is recorded rather than assumed, and the click must swap which of the
        // two views is visible.
        val wasList = list.visibility == View.VISIBLE
        view.findViewById<View>(R.id.iv_toggle_view)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(wasList, cards.visibility == View.VISIBLE)
        assertEquals(!wasList, list.visibility == View.VISIBLE)
        // The big cards show the same single device.
        assertEquals(1, cards.adapter!!.itemCount)
    }

    @Test
    fun connectWithBluetoothOffAsksToTurnItOn() {
        val view = devicesPage()
        // Bluetooth is turned off only after the list has loaded.
        BluetoothAdapter.getDefaultAdapter().disable()
        // ViewPager2's first child is its internal RecyclerView, which row() can lay out like the
        // list.
        val cards = (view.findViewById<ViewPager2>(R.id.vp_devices)!!.getChildAt(0) as RecyclerView)
        row(cards).findViewById<View>(R.id.btn_connect)!!.performClick()
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(host).nextStartedActivity.action)
    }

    @Test
    fun pullToRefreshFetchesTheListAgain() {
        val view = devicesPage()
        val cm = host.getSystemService(ConnectivityManager::class.java)!!
        // The refresh runs with the active network reported as Wi-Fi.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        })
        // Big cards take a pull only while the list is empty; the grid always does.
        if (view.findViewById<View>(R.id.rv_devices)!!.visibility != View.VISIBLE) view.findViewById<View>(R.id.iv_toggle_view)!!.performClick()
        ShadowLooper.idleMainLooper()
        // The count is taken after the toggle so that only fetches started by the refresh are
        // counted.
        val before = fetches
        val refresh = view.findViewById<SmartRefreshLayout>(R.id.refresh_layout)!!
        // autoRefresh starts the pull from code, with no touch events.
        refresh.autoRefresh()
        waitFor { fetches > before }
    }

    /** Opens [card]'s more menu (its more icon, or a long press on the card) and taps its item [text]. */
    private fun moreMenu(card: View, text: Int, longPress: Boolean = false) {
        if (longPress) card.performLongClick() else card.findViewById<View>(R.id.iv_more)!!.performClick()
        ShadowLooper.idleMainLooper()
        // The sheet is a child fragment of one of the host's fragments; single fails if none or
        // several are showing.
        val sheet = host.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<UActionSheet>().single()
        val items = sheet.binding.bodyContainer.findViewById<RecyclerView>(R.id.rv_list)!!
        // Measured with an unspecified height and laid out at its full measured height, the list
        // has every item as a child, so childCount covers all items.
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        items.layout(0, 0, 1080, items.measuredHeight)
        (0 until items.childCount).map { items.getChildAt(it) }.filterIsInstance<UListItemView>()
            .single { it.title.toString() == host.getString(text) }.performClick()
    }

    private val pb = Pb610BlePowerBank()
    /**
     * The power bank answers on a fixed MAC; lazy creates the link the first time a test uses it.
     */
    private val link by lazy { GattStandInLink("AA:BB:CC:DD:EE:65", pb) }

    /** A PB610 stored as the BLE setup stores it, its stand-in in range; returns its card in [list]. */
    private fun pb610Card(list: RecyclerView): View {
        // Grants the permissions that PermissionCompat resolves for Permission.Ble at API level
        // 35.
        shadowOf(host.application).grantPermissions(*PermissionCompat.resolve(Permission.Ble, 35).permissions.toTypedArray())
        // The MAC serves as both deviceId and bleMac, and the owner is the signed-in user's id.
        runBlocking { GlobalContext.get().get<DeviceRepository>().bindLocalBleDevice(DeviceEntity(deviceId = link.mac, deviceName = "PB610",
            productSerialNo = "030006", deviceType = "power_bank", bleMac = link.mac, userId = GlobalContext.get().get<AuthManager>().userId!!)) }
        // Two rows: the cloud charger and the PB610.
        waitFor { list.adapter!!.itemCount == 2 }
        return card(list, "PB610")
    }

    /**
     * Lays out each row and picks the one whose name equals [name]; no match or several matches
     * fail.
     */
    private fun card(list: RecyclerView, name: String) = (0 until list.adapter!!.itemCount).map { row(list, it) }
        .single { it.findViewById<TextView>(R.id.tv_device_name)!!.text == name }

    @Test
    fun aPb610BoundOverBleIsListedAndOpensItsDetailScreen() {
        // Tapping the card must start PB610DetailActivity with the power bank's MAC as an extra.
        pb610Card(devicesPage().findViewById(R.id.rv_devices)!!).performClick()
        ShadowLooper.idleMainLooper()
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(PB610DetailActivity::class.java.name, intent.component?.className)
        assertEquals(link.mac, intent.getStringExtra("extra_device_mac"))
    }

    @Test
    fun aDeviceOfAnUnknownProductLeavesTheOthersListed() {
        val list = devicesPage().findViewById<RecyclerView>(R.id.rv_devices)!!
        val repository = GlobalContext.get().get<DeviceRepository>()
        // The device has an unknown product code and no BLE MAC.
        runBlocking { repository.bindLocalBleDevice(DeviceEntity(deviceId = "XX0001", deviceName = "Old", productSerialNo = "999999",
            deviceType = "power_bank", userId = GlobalContext.get().get<AuthManager>().userId!!)) }
        // The repository holds both devices, yet the list is expected to keep showing only the
        // charger.
        waitFor { repository.deviceListFlow.value.size == 2 }
        // Two more seconds let any late list update arrive before the single row is checked.
        val settled = System.currentTimeMillis() + 2000
        waitFor { System.currentTimeMillis() > settled }
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("Desk", row(list).findViewById<TextView>(R.id.tv_device_name)!!.text.toString())
    }

    @Test
    fun moreMenuDisconnectDropsThePb610Link() {
        val list = devicesPage().findViewById<RecyclerView>(R.id.rv_devices)!!
        pb610Card(list).performClick()
        ShadowLooper.idleMainLooper()
        // Building the detail activity with the started intent makes it connect to the power bank.
        Robolectric.buildActivity(PB610DetailActivity::class.java, shadowOf(host).nextStartedActivity).setup()   // it connects
        val manager = GlobalContext.get().get<PowerBankBleManager>()
        val tab = host.supportFragmentManager.fragments.filterIsInstance<DevicesFragment>().single()
        // The menu is opened only after the PB610 card reports a connected state.
        waitFor { tab.viewModel.cardInfoList.value.any { it.deviceName == "PB610" && it.connectionState.isConnected } }
        moreMenu(card(list, "PB610"), R.string.str100000000000045)
        // The tapped item must leave the manager reporting the MAC as disconnected.
        waitFor { !manager.isConnected(link.mac) }
    }

    @Test
    @Config(instrumentedPackages = ["com.facebook.react.internal.featureflags"])
    fun moreMenuRenameGoesThroughTheDevicePage() {
        val list = devicesPage().findViewById<RecyclerView>(R.id.rv_devices)!!
        // The charger's device page waits for the Bluetooth permissions, so they are granted
        // before the rename item is tapped.
        shadowOf(host.application).grantPermissions(*PermissionCompat.resolve(Permission.Ble, 35).permissions.toTypedArray())
        moreMenu(row(list), R.string.str100000000000046)
        ShadowLooper.idleMainLooper()
        Robolectric.buildActivity(DratanexRnActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        // Looks up the engine for the charger's module name in EnginePool; it stays null until an
        // engine exists, and this local shadows the host field.
        val host = { EnginePool.engines["com.dratanex.aiot.rn.smartcharger"]?.engine as? JsHostStandIn }
        waitFor { host()?.loadedBundle != null }
        // The page's JS renames the device through the app's device module.
        val module = host()!!.nativeModules.getValue("UGRNDeviceModule")
        // The module has exactly one method named rename, called by reflection with the name,
        // unique code and product code, and a promise with no callbacks.
        module.javaClass.methods.single { it.name == "rename" }.invoke(module, JavaOnlyMap.of("name", "Office",
            "deviceUniqueCode", "ZC0001", "productSerialNo", "000000"), PromiseImpl(null, null))
        // The row's new name and the single recorded rename both have to be seen.
        waitFor { row(list).findViewById<TextView>(R.id.tv_device_name)!!.text == "Office" }
        assertEquals(listOf("Office"), renamed)
    }

    @Test
    fun moreMenuDeleteUnbindsTheDevice() {
        val view = devicesPage()
        val list = view.findViewById<RecyclerView>(R.id.rv_devices)!!
        // This time the menu is opened by a long press on the card.
        moreMenu(row(list), R.string.str100000000000012, longPress = true)
        // The list empties because, once unbound, the cloud returns no devices.
        waitFor { list.adapter!!.itemCount == 0 }
        assertEquals(listOf("ZC0001"), unbound)
    }

    @Test
    @Config(instrumentedPackages = ["com.facebook.react.internal.featureflags"])
    fun openingADeviceShowsItsRnPage() {
        // With rnAppCode set, a device of this product opens the React Native module "pb.page".
        backend.products = listOf(mapOf("productCode" to "030008", "productName" to "PB", "rnAppCode" to "pb.page"))
        val list = devicesPage().findViewById<RecyclerView>(R.id.rv_devices)!!
        runBlocking { GlobalContext.get().get<DeviceRepository>().bindLocalDevice("PB0001", "Bank", "030008", "power_bank", "") }
        waitFor { list.adapter!!.itemCount == 2 }
        val rows = (0..1).map { row(list, it) }
        // Taps the row named [name] and returns the started intent, failing unless it is for
        // DratanexRnActivity.
        fun open(name: String): Intent {
            rows.single { it.findViewById<TextView>(R.id.tv_device_name)!!.text == name }.performClick()
            ShadowLooper.idleMainLooper()
            return shadowOf(host).nextStartedActivity.also { assertEquals(DratanexRnActivity::class.java.name, it.component?.className) }
        }
        assertEquals("pb.page", open("Bank").getStringExtra("com.dratanex.rncore.extra.RN_MODULE_ID"))
        // A Bluetooth device's page waits for the Bluetooth permissions.
        rows.single { it.findViewById<TextView>(R.id.tv_device_name)!!.text == "Desk" }.performClick()
        ShadowLooper.idleMainLooper()
        // Without the Bluetooth permissions, tapping the charger starts no React Native page.
        assertNotEquals(DratanexRnActivity::class.java.name, shadowOf(host).nextStartedActivity?.component?.className)
        shadowOf(host.application).grantPermissions(*PermissionCompat.resolve(Permission.Ble, 35).permissions.toTypedArray())
        // The intent started once the permissions are granted builds the page itself.
        val page = Robolectric.buildActivity(DratanexRnActivity::class.java, open("Desk")).setup().get()
        // The page's own container (an engine of an earlier test may already have loaded the bundle).
        waitFor { page.supportFragmentManager.fragments.any { it is RnContainerFragment } }
        waitFor { (EnginePool.engines["com.dratanex.aiot.rn.smartcharger"]?.engine as? JsHostStandIn)?.loadedBundle != null }
        val options = page.supportFragmentManager.fragments.filterIsInstance<RnContainerFragment>().single().requireArguments()
            .getBundle(RnContainerFragment.ARG_LAUNCH_OPTIONS)!!
        // The launch options nest the charger's cloud deviceId as deviceInfo, then smartCharger,
        // then sn.
        assertEquals("ZC0001", options.getBundle("deviceInfo")!!.getBundle("smartCharger")!!.getString("sn"))
    }

    @Test
    fun addButtonOpensTheProductList() {
        // There are two products in one catalog group.
        backend.products = listOf(mapOf("productCode" to "000000", "productName" to "Nexode X783"), mapOf("productCode" to "030011", "productName" to "PB610"))
        devicesPage().findViewById<View>(R.id.iv_add_device)!!.performClick()
        val intent = shadowOf(host).nextStartedActivity
        assertEquals("com.dratanex.iot.connect.ui.dev.bind.ScanDeviceActivity", intent.component?.className)
        // The product list: the catalog's group (a title row without a name), then its products; the charger is picked.
        val list = Robolectric.buildActivity(ScanDeviceActivity::class.java, intent).setup().get().findViewById<RecyclerView>(R.id.rvProductItemList)!!
        // Three items: the group's title row, then the two products, so products sit at positions
        // 1 and 2.
        waitFor { list.adapter?.itemCount == 3 }
        val names = (1..2).map { row(list, it).findViewById<TextView>(R.id.nameText)!! }
        assertEquals(listOf("Nexode X783", "PB610"), names.map { it.text.toString() })
        (names[0].parent as View).performClick()
        // The start is read from the application's shadow, as the product list activity was the
        // one that started it.
        val setup = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(BleDeviceSetupActivity::class.java.name, setup.component?.className)
        val device = BundleCompat.getParcelable(setup.extras!!, "param_device", BleScanDevice::class.java)!!
        // The chosen product is passed on with its serial code and an empty BLE MAC, since nothing
        // has been scanned yet.
        assertEquals("000000" to "", device.productInfo?.serialNo to device.bleMac)
    }

    @Test
    fun productListHelpOpensTheBindHelp() {
        signIn()
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit   // the main screen the sign-in opened
        val list = Robolectric.buildActivity(ScanDeviceActivity::class.java).setup().get()
        // The first right-hand icon of the product list's title bar opens the bind help.
        list.findViewById<View>(R.id.iv_right_first)!!.performClick()
        val intent = shadowOf(list).nextStartedActivity
        assertEquals(BindHelpActivity::class.java.name, intent.component?.className)
        val help = Robolectric.buildActivity(BindHelpActivity::class.java, intent).setup().get()
        // The Bluetooth help text must start with this string resource.
        assertTrue(help.findViewById<TextView>(R.id.tv_bluetooth_help_content)!!.text.startsWith(help.getString(R.string.str120000000000045)))
        help.findViewById<View>(R.id.btn_bottom)!!.performClick()   // Feedback
        assertEquals("com.dratanex.iot.connect.ui.user.FeedbackWebViewActivity", shadowOf(help).nextStartedActivity.component?.className)
    }

    @Test
    fun eventTabShowsItsPage() {
        // The Event tab is shown without signing in first.
        val activity = showTab(MainTab.Event.ordinal)
        val page = activity.supportFragmentManager.fragments.single { it.isResumed }
        assertTrue(page is HomeEventsFragment)
        assertEquals(View.VISIBLE, page.requireView().visibility)
    }
}
