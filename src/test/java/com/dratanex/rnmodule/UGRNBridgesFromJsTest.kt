/*
 * Opens a React Native device page through DratanexRnSdk and plays its JavaScript against the
 * bridges in the app's communication package. setUp replays the app start in order: storage, a
 * cleared database cache, Koin with a UserSessionManager bound as AuthManager, a tourist login,
 * the router, a reset USBDeviceManager, then the SDK, the package listener and an asset bundle. It
 * then opens the page and takes its JsHostStandIn engine from EnginePool. js() calls a
 * @ReactMethod by reflection with a proxy Promise and waits for it to settle; event() reads the
 * latest payload recorded for an event. tearDown shuts everything down so the next test starts
 * empty.
 */
package com.dratanex.rnmodule

import app.route.RnRoute
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.hardware.usb.UsbManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.auth.AuthManager
import app.device.cloud.CloudDeviceService
import app.caldatro.EnginePool
import app.caldatro.EngineReleaser
import app.caldatro.JsHostStandIn
import com.dratanex.care.domain.enum_.CloudDevice
import com.dratanex.care.domain.enum_.DeviceExtData
import com.dratanex.care.domain.model.EnvData
import com.dratanex.care.domain.model.user.CodeScene
import com.dratanex.care.domain.model.user.RegisterRequest
import com.dratanex.care.domain.model.user.VerificationCodeRequest
import com.dratanex.care.domain.repo.DeviceRepository
import com.dratanex.care.repo.AuthRepositoryImpl
import com.dratanex.care.repo.LocaleManager
import com.dratanex.care.repo.di.RepoSessionScope
import com.dratanex.care.repo.di.careRepositoryModule
import com.dratanex.care.repo.di.repositoryModule
import com.dratanex.care.repo.provider.SessionScopeProvider
import com.dratanex.care.repo.session.UserSessionManager
import com.dratanex.care.repo.usecase.HomeDeviceListUseCase
import com.dratanex.core.DratanexRnActivity
import com.dratanex.core.DratanexRnSdk
import com.dratanex.core.PageState
import com.dratanex.core.RnDefaultDelegate
import com.dratanex.core.RnPageLoadError
import com.dratanex.core.RnPageRequest
import com.dratanex.core.RnPageUiProvider
import com.dratanex.db.instance.AppDatabase
import com.dratanex.device.ble.GattStandInLink
import com.dratanex.device.ble.GattStandInLink.Companion.runOnLink
import com.dratanex.device.device.zc.ZCProtoclCmdPacket
import com.dratanex.device.device.zc.ZCProtoclRespPacket
import com.dratanex.device.device.zc.ZCProtocolCmd
import com.dratanex.device.device.zc.ZCProtocolSof
import com.dratanex.device.device.zc.ZcChargerStandIn
import com.dratanex.device.di.deviceModule
import com.dratanex.device.mqtt.core.MqttAppManager
import com.dratanex.device.usb.Pb610UsbPowerBank
import com.dratanex.device.usb.ShadowPb610UsbConnection
import com.dratanex.device.usb.USBDeviceManager
import com.dratanex.device.usb.UsbPowerBankTest
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.di.setupModule
import com.dratanex.iot.connect.rn.AppCommunicationPackageProvider
import com.dratanex.iot.connect.rn.AssetBundleProvider
import com.dratanex.network.client.ApiClientInitializer
import com.dratanex.network.standin.BackendStandIn
import com.dratanex.thingmodel.ThingModelRuntimeRegistry
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import java.lang.reflect.Proxy
import com.ixleto.iot.appsdk.SdkTestSupport
import com.ixleto.iot.appsdk.libsignaling.session.IoTSignalingSessionMgr
import com.ixleto.iot.appsdk.standin.GatewayStandIn
import device.info.DeviceUnbindRequest
import deviceinfo.DeviceInfo2
import kf.StorageModule
import kotlinx.coroutines.runBlocking
import com.dratanex.iot.connect.startup.RouterInitializer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import rtcx.im.sdk.SigConnection

/**
 * A device page opened through DratanexRnSdk, as the app opens it; the JS host
 * stand-in holds the app's communication package. The test plays JS: it calls the bridges'
 * @ReactMethods by module and method name with the maps ParamParsers reads, and reads the promises
 * and the events (RCTDeviceEventEmitter) that come back.
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    application = Application::class,
    instrumentedPackages = ["com.facebook.react.internal.featureflags", "com.facebook.react.bridge"],
    shadows = [ShadowArguments::class, ShadowPb610UsbConnection::class],
)
class UGRNBridgesFromJsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Identifies the page's bundle, the bundle provider registered for it, and its engine in
     * EnginePool.
     */
    private val moduleId = "com.dratanex.aiot.rn.smartcharger"
    /**
     * The same UsbManager is handed to USBDeviceManager and shadowed to attach a power bank.
     */
    private val usbManager = app.getSystemService(UsbManager::class.java)
    private lateinit var page: DratanexRnActivity
    private lateinit var host: JsHostStandIn

    /** JS's side of a promise: what it was resolved with, or "code: message" it was rejected with. */
    private class JsPromise {
        /**
         * Volatile because the bridge may settle the promise on a background thread while waitFor
         * polls on the test thread.
         */
        @Volatile var raw: Any? = null
        @Volatile var error: String? = null
        /**
         * The resolved value as a map; null while pending or rejected. Bridges that resolve with
         * strings are read through raw instead.
         */
        val value: ReadableMap? get() = raw as ReadableMap?
        val data: ReadableMap get() = value!!.getMap("data")!!
        /**
         * A dynamic Promise: resolve stores its first argument, and any other call is recorded as
         * a rejection "code: message", for example reject("300", m) gives "300: m".
         */
        val promise = Proxy.newProxyInstance(Promise::class.java.classLoader, arrayOf(Promise::class.java)) { _, method, args ->
            if (method.name == "resolve") raw = args[0] else error = "${args[0]}: ${args.getOrNull(1)}"
            null
        } as Promise
    }

    /**
     * Supplies plain TextViews for the loading and error views and skips immersion-bar setup.
     */
    private object TextPageUi : RnPageUiProvider {
        override fun createLoadingView(activity: Activity, actions: PageState): View = TextView(activity)
        override fun createErrorView(activity: Activity, loadError: RnPageLoadError, actions: PageState): View = TextView(activity)
        override fun configureImmersionBar(activity: DratanexRnActivity) = Unit
    }

    /**
     * Polls for up to 20 s, idling the main looper and sleeping 20 ms each round; on timeout it
     * fails with a message naming what it waited for.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** JS: NativeModules[module][method](...args) returning a promise; waits until it settles unless [wait] is false. */
    private fun js(module: String, method: String, vararg args: Any?, wait: Boolean = true): JsPromise {
        val promise = JsPromise()
        val nativeModule = host.nativeModules.getValue(module)
        // single requires exactly one @ReactMethod with this name; an overloaded or missing name
        // throws.
        val reactMethod = nativeModule.javaClass.methods.single { it.name == method && it.isAnnotationPresent(ReactMethod::class.java) }
        // JS arguments come first and the promise last, the position React Native passes it in.
        reactMethod.invoke(nativeModule, *args, promise.promise)
        // With wait false the caller must feed the bridge first, as the scan test does, before the
        // promise can settle.
        if (wait) waitFor("$module.$method") { promise.raw != null || promise.error != null }
        return promise
    }

    /**
     * Latest payload the host recorded for the event name, or null if that event has not been
     * emitted yet.
     */
    private fun event(name: String) = host.jsEvents.lastOrNull { it.first == name }?.second as ReadableMap?

    private var backend: BackendStandIn? = null
    /**
     * Set only by the cloud test; tearDown uses it to decide whether to shut down signaling and
     * the rtcx adapter.
     */
    private var gateway: GatewayStandIn? = null
    /**
     * The device's signaling peer, destroyed in tearDown.
     */
    private var peer: SigConnection? = null

    @Before
    fun setUp() = runBlocking {
        // The app's start: storage, device database, Koin, a (tourist) session, navigation, USB.
        StorageModule.lazyStorageFactory.value.initialize(app)
        // The application has to be set before any database is opened.
        AppDatabase.application = app
        // Clears the static cache of opened databases, so this test does not reuse the one the
        // previous test closed.
        AppDatabase::class.java.getDeclaredField("databaseCache").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
        AppDatabase.setEnvironment("", "")
        // Created before Koin so the same instance is bound as AuthManager, registered with the
        // scope provider and logged in as a tourist.
        val session = UserSessionManager()
        startKoin { androidContext(RuntimeEnvironment.getApplication()); modules(repositoryModule, careRepositoryModule, deviceModule, setupModule, module { single<AuthManager> { session } }) }
        session.register(SessionScopeProvider)
        session.touristLogin(EnvData(appUrl = "https://api.test", countryId = "US"))
        // Registers the router's generated route map, which the navigation test needs for
        // RnRoute's path.
        RouterInitializer().create(app)
        // Drops the singleton so getInstance builds a new manager wired to this test's context and
        // UsbManager.
        USBDeviceManager.instance = null
        USBDeviceManager.getInstance().apply { context = app; usbManager = this@UGRNBridgesFromJsTest.usbManager; autoDiscoveryEnabled = true; reset() }

        // RnSdkInitializer: the SDK, then the app's communication package for every host.
        DratanexRnSdk.initialize(app, RnDefaultDelegate())
        // Replaces the page's loading and error views with TextPageUi's.
        DratanexRnSdk.pageUiProvider = TextPageUi
        // Added before the page opens, so the engine created for it gets the package's modules.
        EngineReleaser.listeners.add(AppCommunicationPackageProvider())
        // Serves the module's bundle from the named zip in assets.
        DratanexRnSdk.setBundleUpdateProvider(moduleId, AssetBundleProvider(moduleId, "SmartCharger-1.4.1.zip"))
        DratanexRnSdk.openPage(app, RnPageRequest(moduleId, android.os.Bundle()))
        // openPage only starts an activity; the test builds it from the queued intent.
        page = Robolectric.buildActivity(DratanexRnActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The page counts as loaded once the loading and error container is hidden.
        waitFor("page loaded") { page.findViewById<View>(R.id.rnPageUiContainer)!!.visibility == View.GONE }
        // The page's engine in EnginePool; its nativeModules and jsEvents back js() and event().
        host = EnginePool.engines.getValue(moduleId).engine as JsHostStandIn
    }

    @After
    fun tearDown() {
        // The power bank's status polling must not reach the next test's stand-in.
        USBDeviceManager.getInstance().apply { stopStatusPolling(); close() }
        // Destroys the device peer only if the cloud test created one.
        peer?.Destroy()
        // Signaling and the rtcx adapter were only set up when the gateway was started.
        if (gateway != null) { IoTSignalingSessionMgr.uninit(); MqttAppManager.getInstance().uninstallAdapter("rtcx") }
        gateway?.close()
        backend?.stop()
        // Destroys every engine and empties the pool and listeners, so the next setUp builds a new
        // engine with a new listener.
        EnginePool.engines.values.forEach { it.engine.destroy() }
        EnginePool.engines.clear()
        EngineReleaser.listeners.clear()
        // Stops the Koin graph, including modules loaded by a test, before the next startKoin.
        stopKoin()
        // Closes the device database; the next setUp clears the cache that still references it.
        AppDatabase.getDeviceManagerDB().close()
    }

    @Test
    fun deviceModuleRenamesAndDeletesTheBoundDevice() {
        val repository: DeviceRepository = GlobalContext.get().get()
        // Binds a smart_charger with unique code ZC0001 and serial 000000, the pair the bridge
        // calls below identify it by.
        runBlocking { repository.bindLocalDevice("ZC0001", "Desk", "000000", "smart_charger", "") }

        // A rename resolves with code 0 and changes the stored device name.
        val renamed = js("UGRNDeviceModule", "rename", JavaOnlyMap.of("name", "Office", "deviceUniqueCode", "ZC0001", "productSerialNo", "000000"))
        assertEquals(0, renamed.value!!.getInt("code"))
        assertEquals("Office", runBlocking { repository.findDeviceBySN("ZC0001") }!!.deviceName)

        // Deleting resolves with code 0 and leaves the device list empty.
        assertEquals(0, js("UGRNDeviceModule", "deleteDevice", JavaOnlyMap.of("deviceUniqueCode", "ZC0001", "productSerialNo", "000000")).value!!.getInt("code"))
        assertTrue(runBlocking { repository.getDeviceList() }.isEmpty())
        // Once the device is gone, a rename is rejected with code 300.
        assertEquals("300: 设备不存在", js("UGRNDeviceModule", "rename", JavaOnlyMap.of("name", "X", "deviceUniqueCode", "ZC0001")).error)
    }

    @Test
    fun navigationOpensRoutesAndClosesThePage() {
        // pageType is a route path, and the entries of data become extras of the started intent,
        // as the "from" check shows.
        js("UGRNNavigationBridge", "navigate", JavaOnlyMap.of("pageType", "/setting/about", "data", JavaOnlyMap.of("from", "rn")))
        val started = shadowOf(app).nextStartedActivity
        assertEquals("com.dratanex.iot.connect.ui.user.AboutActivity", started.component!!.className)
        assertEquals("rn", started.getStringExtra("from"))

        // An unknown page is refused with the navigation error code.
        assertEquals("801: /no/such/page", js("UGRNNavigationBridge", "navigate", JavaOnlyMap.of("pageType", "/no/such/page")).error)

        // RnRoute's path opens the RN page of data.moduleId, through the router's generated map
        // (RouterInitializer registers it at start).
        js("UGRNNavigationBridge", "navigate", JavaOnlyMap.of("pageType", RnRoute.RnDefaultRoute.instance.path, "data", JavaOnlyMap.of("moduleId", "other")))
        // The RN page start is posted to the main looper, so it has to run before the intent can
        // be read.
        shadowOf(Looper.getMainLooper()).idle()
        // The other module's id travels in the RN module id extra.
        assertEquals("other", shadowOf(app).nextStartedActivity.getStringExtra("com.dratanex.rncore.extra.RN_MODULE_ID"))

        // goBack finishes the page through the main looper.
        js("UGRNNavigationBridge", "goBack")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page.isFinishing)
    }

    @Test
    fun thingBridgeReportsTheUsbPowerBank() {
        // The power bank model that ShadowPb610UsbConnection talks to for every USB transfer.
        val pb = Pb610UsbPowerBank()
        ShadowPb610UsbConnection.device = pb
        val device = UsbPowerBankTest.usbDevice(pb)
        // Adds the device with permission already granted, so no permission prompt is needed.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true)
        // The attach broadcast is limited to the app's package so the manager's auto-discovery
        // picks it up.
        app.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device).setPackage(app.packageName))
        // chipStateFlow gets a value once the power bank has been authenticated.
        waitFor("USB power bank authenticated") { USBDeviceManager.getInstance().chipStateFlow.value != null }
        // State 2 is the same value that connected BLE sessions report in the tests below.
        waitFor("USB state event") { event("onUsbConnectionStateChanged")?.getInt("state") == 2 }

        // The device is identified by unique code plus serial; property events join the two as
        // "PB610A0001|030011".
        val status = js("UGRNThingBridge", "getUsbStatus", JavaOnlyMap.of("deviceUniqueCode", "PB610A0001", "productSerialNo", "030011"))
        assertEquals(2, status.data.getInt("state"))

        // The page shows the power bank's data once its thing model sends it, then writes a value.
        waitFor("property event") { event("onThingPropertyChanged")?.getString("deviceId") == "PB610A0001|030011" }
        // A setProperties call with no rejection must reach the device.
        js("UGRNThingBridge", "setProperties", JavaOnlyMap.of("deviceUniqueCode", "PB610A0001", "productSerialNo", "030011", "data", JavaOnlyMap.of("screenBrightness", 40)))
            .also { assertEquals(null, it.error) }
        // The written brightness shows up in the power bank's userConfig entry 0x01, first byte.
        assertEquals(40, pb.userConfig[0x01]!![0].toInt())
    }

    @Test
    fun bluetoothBridgeReportsStateNearbyDeviceAndSession() {
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        // Enables the shadow adapter so the state query reports enabled.
        shadowOf(adapter).setEnabled(true)
        assertTrue(js("UGRNBluetoothBridge", "getBluetoothState").data.getBoolean("enabled"))

        // Not waited on, because the promise only settles after the scan has seen the device,
        // which the test feeds in below.
        val near = js("UGRNBluetoothBridge", "checkDevNear", JavaOnlyMap.of("macAddress", "AA:BB:CC:DD:EE:01", "timeout", 5_000), wait = false)
        // Lets the bridge's scan start, which is posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        waitFor("scan started") { shadowOf(adapter).leScanCallbacks.isNotEmpty() }
        // Every registered scan callback receives the target MAC at -48 dBm.
        shadowOf(adapter).leScanCallbacks.forEach { it.onLeScan(adapter.getRemoteDevice("AA:BB:CC:DD:EE:01"), -48, ByteArray(0)) }
        waitFor("scan result") { near.value != null }
        // The device is near and its RSSI is the value that was fed in.
        assertEquals(true to -48, near.data.getBoolean("near") to near.data.getInt("rssi"))

        // A state broadcast with STATE_OFF leads the bridge to emit a disabled state.
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        waitFor("Bluetooth off event") { event("onBluetoothStateChanged")?.getBoolean("enabled") == false }
        // No BLE session for the device: disconnected.
        assertEquals(0, js("UGRNBluetoothBridge", "getStatus", JavaOnlyMap.of("deviceUniqueCode", "AA:BB:CC:DD:EE:01")).data.getInt("state"))
    }

    @Test
    fun bluetoothBridgeConnectsWritesHexAndDisconnects() {
        // A ZC charger in range (BLE 4.0: 23 bytes of MTU); the page connects to it by MAC.
        val link = GattStandInLink("AA:BB:CC:DD:EE:02", ZcChargerStandIn(maxMtu = 23))
        // Map identifying the charger by MAC, reused for the status, MTU and disconnect calls.
        val device = JavaOnlyMap.of("deviceUniqueCode", link.mac, "productSerialNo", "000000")
        // connect resolves with state 2 within the 10 s timeout.
        assertEquals(2, js("UGRNBluetoothBridge", "connect", JavaOnlyMap.of("deviceUniqueCode", link.mac, "productSerialNo", "000000", "timeout", 10_000)).data.getInt("state"))
        assertEquals(2, js("UGRNBluetoothBridge", "getStatus", device).data.getInt("state"))
        // 185 is requested, but the result is 23, the most the charger allows.
        assertEquals(23, js("UGRNBluetoothBridge", "setMtu", JavaOnlyMap.of("deviceUniqueCode", link.mac, "data", 185)).data.getInt("mtu"))
        assertEquals(23, js("UGRNBluetoothBridge", "getMtu", device).data.getInt("mtu"))

        // JS writes a GetRandom frame as hex; it goes out split into 0xD0 packets, the reply comes back as an event.
        val frame = ZCProtoclCmdPacket(ZCProtocolSof.Query, ZCProtocolCmd.GetRandom, ByteArray(16) { it.toByte() }).toBytes()
        // The frame is sent as lowercase hex with two digits per byte.
        js("UGRNBluetoothBridge", "writeHexData", JavaOnlyMap.of("deviceUniqueCode", link.mac, "data", frame.joinToString("") { "%02x".format(it) }))
        waitFor("notification") { event("onBluetoothDataReceived") != null }
        // link.written counts the packets that reached the charger.
        assertEquals(2, link.written.size)
        // The event's data is hex; it is converted back to bytes to check it as a protocol
        // response.
        val reply = USBDeviceManager.hexStringToByteArray(event("onBluetoothDataReceived")!!.getString("data")!!)!!
        // The reply must be a valid GetRandom response.
        assertTrue(ZCProtoclRespPacket.isValid(reply, ZCProtocolCmd.GetRandom))

        js("UGRNBluetoothBridge", "disconnect", device)
        // After disconnect the status is 0, the same as for a device with no session.
        assertEquals(0, js("UGRNBluetoothBridge", "getStatus", device).data.getInt("state"))
        // A write with no connection is rejected with code 204.
        assertEquals("204: 设备未连接", js("UGRNBluetoothBridge", "writeHexData", JavaOnlyMap.of("deviceUniqueCode", link.mac, "data", "AA00")).error)
    }

    @Test
    fun rtcxBridgeFollowsAndSetsTheCloudDevice() {
        // An account on the backend stand-in whose ZC charger is on the RTCX cloud (SDK gateway
        // stand-in, the device answering on signaling); the app server lists it.
        val email = "ann@example.com"
        // Replaces CloudDeviceService in the session scope with one that lists a single ZC charger
        // whose iotId, pkZc_zc01, is the id the JS calls use; unbind, reset and rename all
        // succeed.
        loadKoinModules(module { scope<RepoSessionScope> { scoped<CloudDeviceService> { object : CloudDeviceService {
            override suspend fun fetchDeviceList() = Result.success(listOf(CloudDevice(productSerialNo = "000000", deviceId = "ZC0001",
                deviceName = "Desk", deviceType = "smart_charger", extData = DeviceExtData.ZC(iotId = "pkZc_zc01", deviceName = "zc01", productKey = "pkZc"))))
            override suspend fun unbindDevice(body: DeviceUnbindRequest) = Result.success(true)
            override suspend fun resetFactoryCharger(params: Map<String, Any>) = Result.success(true)
            override suspend fun updateDeviceName(device: DeviceInfo2, newDeviceName: String) = Result.success(Unit)
        } } } })
        // Inside also, backend still names the class property, because the local val is not in
        // scope until its initializer ends; this is how tearDown gets it.
        val backend = BackendStandIn.start().also { backend = it; it.selectAsEnvironment() }
        // Same for gateway; the gateway redeems auth codes through the backend.
        val gateway = SdkTestSupport.startGateway().also { gateway = it; it.authCodes = backend::redeemAuthCode }
        Thread.sleep(600) // the signaling session ignores a login less than 500 ms after an earlier test's
        // Points the rtcx SDK configuration at the gateway's host and port.
        backend.appInfo["rtcx"] = mapOf("appKey" to SdkTestSupport.APP_KEY, "appSecret" to SdkTestSupport.APP_SECRET,
            "oauthClientId" to "care-app", "appGatewayDomain" to "http://${gateway.hostPort}", "authFlag" to "care")
        gateway.addAccount(email, "")
        // The device starts with powerstate 0, so the later value 1 can only come from the page's
        // send.
        gateway.addDevice(email, "pkZc", "zc01", "Desk charger").properties["powerstate"] = 0
        // The product's thing model has one read-write boolean property, powerstate.
        gateway.setTsl("pkZc", """{"services":[],"properties":[{"identifier":"powerstate","name":"Power","accessMode":"rw",
            "required":false,"dataType":{"type":"bool","specs":{}}}],"events":[]}""")
        // The device peer answers signaling with a version map.
        peer = SdkTestSupport.devicePeer("pkZczc01", mutableListOf()) { mapOf("version" to "1.0") }

        // Signed up, then the home list's refresh: the SDK login, the device's cloud properties.
        LocaleManager.app = app
        // The HTTP client takes its tokens from the session bound in Koin.
        ApiClientInitializer.tokenProvider = GlobalContext.get().get<AuthManager>()
        ApiClientInitializer.configure("US", "en", backend.baseUrl)
        val env = EnvData(appUrl = backend.baseUrl, countryId = "US")
        runOnLink {
            AuthRepositoryImpl().sendVerificationCode(VerificationCodeRequest.Email(email, CodeScene.REGISTER)).getOrThrow()
            // Registers with the code the backend recorded for the email.
            AuthRepositoryImpl().register(env, RegisterRequest.Email(email, backend.lastCode("register", email)!!, "secret1", "US")).getOrThrow()
            // Configured again after registering, before the device refresh.
            ApiClientInitializer.configure("US", "en", backend.baseUrl)
            // The home list's forced refresh; getOrThrow fails the test if it fails.
            GlobalContext.get().get<HomeDeviceListUseCase>().refreshDevices(true).getOrThrow()
        }

        // JS: the page follows its device by iotId, reads its status, sets a property, and gets the change.
        assertEquals("Register successfully", js("UGRNRTCXBridge", "registerDataListener", "pkZc_zc01").raw)
        // Waits until the cloud properties reach the page as an event.
        waitFor("device data") { event("onRTCXDataReceived")?.hasKey("powerstate") == true }
        // getDeviceStatus resolves with a map whose isOnline is true.
        assertTrue(js("UGRNRTCXBridge", "getDeviceStatus", "pkZc_zc01").value!!.getBoolean("isOnline"))
        // sendData resolves with a message string, read through raw.
        assertTrue(js("UGRNRTCXBridge", "sendData", "pkZc_zc01", JavaOnlyMap.of("powerstate", 1)).raw.toString().startsWith("Data sent successfully"))
        assertEquals(1, (gateway.device("pkZc_zc01").properties["powerstate"] as Number).toInt())  // a JS number
        // The gateway's change comes back to the page as a new data event.
        waitFor("changed data") { event("onRTCXDataReceived")?.getInt("powerstate") == 1 }
        // testEmitEvent resolves with a string, read through raw.
        assertTrue(js("UGRNRTCXBridge", "testEmitEvent").raw.toString().startsWith("Test event emitted"))
        // A send goes to the iotId it names, never to the device resolved last.
        assertEquals("SEND_DATA_ERROR: deviceId is null", js("UGRNRTCXBridge", "sendData", "pkNo_such", JavaOnlyMap.of("powerstate", 0)).error)
        // The failed send to an unknown iotId leaves the real device's powerstate at 1.
        assertEquals(1, (gateway.device("pkZc_zc01").properties["powerstate"] as Number).toInt())
        // An unknown iotId is also rejected for status queries.
        assertEquals("INVALID_PARAMETER: deviceId not found for iotId", js("UGRNRTCXBridge", "getDeviceStatus", "pkNo_such").error)
    }
}
