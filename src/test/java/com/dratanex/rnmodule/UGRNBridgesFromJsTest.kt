package com.dratanex.rnmodule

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
import app.caldatro.EnginePool
import app.caldatro.EngineReleaser
import app.caldatro.JsHostStandIn
import com.dratanex.care.domain.model.EnvData
import com.dratanex.care.domain.repo.DeviceRepository
import com.dratanex.care.repo.di.careRepositoryModule
import com.dratanex.care.repo.provider.SessionScopeProvider
import com.dratanex.care.repo.session.UserSessionManager
import com.dratanex.core.DratanexRnActivity
import com.dratanex.core.DratanexRnSdk
import com.dratanex.core.PageState
import com.dratanex.core.RnDefaultDelegate
import com.dratanex.core.RnPageLoadError
import com.dratanex.core.RnPageRequest
import com.dratanex.core.RnPageUiProvider
import com.dratanex.db.instance.AppDatabase
import com.dratanex.device.di.deviceModule
import com.dratanex.device.usb.Pb610UsbPowerBank
import com.dratanex.device.usb.ShadowPb610UsbConnection
import com.dratanex.device.usb.USBDeviceManager
import com.dratanex.device.usb.UsbPowerBankTest
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.rn.AppCommunicationPackageProvider
import com.dratanex.iot.connect.rn.AssetBundleProvider
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import java.lang.reflect.Proxy
import kf.StorageModule
import kotlinx.coroutines.runBlocking
import navigation.MessageDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Job 3 (issue 8): a device page opened through DratanexRnSdk, as the app opens it; the JS host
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
    private val moduleId = "com.dratanex.aiot.rn.smartcharger"
    private val usbManager = app.getSystemService(UsbManager::class.java)
    private lateinit var page: DratanexRnActivity
    private lateinit var host: JsHostStandIn

    /** JS's side of a promise: what it was resolved with, or "code: message" it was rejected with. */
    private class JsPromise {
        @Volatile var value: ReadableMap? = null
        @Volatile var error: String? = null
        val data: ReadableMap get() = value!!.getMap("data")!!
        val promise = Proxy.newProxyInstance(Promise::class.java.classLoader, arrayOf(Promise::class.java)) { _, method, args ->
            if (method.name == "resolve") value = args[0] as ReadableMap else error = "${args[0]}: ${args.getOrNull(1)}"
            null
        } as Promise
    }

    private object TextPageUi : RnPageUiProvider {
        override fun createLoadingView(activity: Activity, actions: PageState): View = TextView(activity)
        override fun createErrorView(activity: Activity, loadError: RnPageLoadError, actions: PageState): View = TextView(activity)
        override fun configureImmersionBar(activity: DratanexRnActivity) = Unit
    }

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
        val reactMethod = nativeModule.javaClass.methods.single { it.name == method && it.isAnnotationPresent(ReactMethod::class.java) }
        reactMethod.invoke(nativeModule, *args, promise.promise)
        if (wait) waitFor("$module.$method") { promise.value != null || promise.error != null }
        return promise
    }

    private fun event(name: String) = host.jsEvents.lastOrNull { it.first == name }?.second as ReadableMap?

    @Before
    fun setUp() = runBlocking {
        // The app's start: storage, device database, Koin, a (tourist) session, navigation, USB.
        StorageModule.lazyStorageFactory.value.initialize(app)
        AppDatabase.application = app
        AppDatabase::class.java.getDeclaredField("databaseCache").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
        AppDatabase.setEnvironment("", "")
        val session = UserSessionManager()
        startKoin { androidContext(RuntimeEnvironment.getApplication()); modules(careRepositoryModule, deviceModule, module { single<AuthManager> { session } }) }
        session.register(SessionScopeProvider)
        session.touristLogin(EnvData(appUrl = "https://api.test", countryId = "US"))
        MessageDispatcher.context = app
        USBDeviceManager.instance = null
        USBDeviceManager.getInstance().apply { context = app; usbManager = this@UGRNBridgesFromJsTest.usbManager; autoDiscoveryEnabled = true; reset() }

        // RnSdkInitializer: the SDK, then the app's communication package for every host.
        DratanexRnSdk.initialize(app, RnDefaultDelegate())
        DratanexRnSdk.pageUiProvider = TextPageUi
        EngineReleaser.listeners.add(AppCommunicationPackageProvider())
        DratanexRnSdk.setBundleUpdateProvider(moduleId, AssetBundleProvider(moduleId, "SmartCharger-1.4.1.zip"))
        DratanexRnSdk.openPage(app, RnPageRequest(moduleId, android.os.Bundle()))
        page = Robolectric.buildActivity(DratanexRnActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitFor("page loaded") { page.findViewById<View>(R.id.rnPageUiContainer)!!.visibility == View.GONE }
        host = EnginePool.engines.getValue(moduleId).engine as JsHostStandIn
    }

    @After
    fun tearDown() {
        EnginePool.engines.values.forEach { it.engine.destroy() }
        EnginePool.engines.clear()
        EngineReleaser.listeners.clear()
        stopKoin()
        AppDatabase.getDeviceManagerDB().close()
    }

    @Test
    fun deviceModuleRenamesAndDeletesTheBoundDevice() {
        val repository: DeviceRepository = GlobalContext.get().get()
        runBlocking { repository.bindLocalDevice("ZC0001", "Desk", "000000", "smart_charger", "") }

        val renamed = js("UGRNDeviceModule", "rename", JavaOnlyMap.of("name", "Office", "deviceUniqueCode", "ZC0001", "productSerialNo", "000000"))
        assertEquals(0, renamed.value!!.getInt("code"))
        assertEquals("Office", runBlocking { repository.findDeviceBySN("ZC0001") }!!.deviceName)

        assertEquals(0, js("UGRNDeviceModule", "deleteDevice", JavaOnlyMap.of("deviceUniqueCode", "ZC0001", "productSerialNo", "000000")).value!!.getInt("code"))
        assertTrue(runBlocking { repository.getDeviceList() }.isEmpty())
        assertEquals("300: 设备不存在", js("UGRNDeviceModule", "rename", JavaOnlyMap.of("name", "X", "deviceUniqueCode", "ZC0001")).error)
    }

    @Test
    fun navigationOpensRoutesAndClosesThePage() {
        js("UGRNNavigationBridge", "navigate", JavaOnlyMap.of("pageType", "/setting/about", "data", JavaOnlyMap.of("from", "rn")))
        val started = shadowOf(app).nextStartedActivity
        assertEquals("com.dratanex.iot.connect.ui.user.AboutActivity", started.component!!.className)
        assertEquals("rn", started.getStringExtra("from"))

        // An unknown page is refused with the navigation error code.
        assertEquals("801: /no/such/page", js("UGRNNavigationBridge", "navigate", JavaOnlyMap.of("pageType", "/no/such/page")).error)

        js("UGRNNavigationBridge", "goBack")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page.isFinishing)
    }

    @Test
    fun thingBridgeReportsTheUsbPowerBank() {
        val pb = Pb610UsbPowerBank()
        ShadowPb610UsbConnection.device = pb
        val device = UsbPowerBankTest.usbDevice(pb)
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true)
        app.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device).setPackage(app.packageName))
        waitFor("USB power bank authenticated") { USBDeviceManager.getInstance().chipStateFlow.value != null }
        waitFor("USB state event") { event("onUsbConnectionStateChanged")?.getInt("state") == 2 }

        val status = js("UGRNThingBridge", "getUsbStatus", JavaOnlyMap.of("deviceUniqueCode", "PB610A0001", "productSerialNo", "030011"))
        assertEquals(2, status.data.getInt("state"))
    }

    @Test
    fun bluetoothBridgeReportsStateNearbyDeviceAndSession() {
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter).setEnabled(true)
        assertTrue(js("UGRNBluetoothBridge", "getBluetoothState").data.getBoolean("enabled"))

        val near = js("UGRNBluetoothBridge", "checkDevNear", JavaOnlyMap.of("macAddress", "AA:BB:CC:DD:EE:01", "timeout", 5_000), wait = false)
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(adapter).leScanCallbacks.forEach { it.onLeScan(adapter.getRemoteDevice("AA:BB:CC:DD:EE:01"), -48, ByteArray(0)) }
        waitFor("scan result") { near.value != null }
        assertEquals(true to -48, near.data.getBoolean("near") to near.data.getInt("rssi"))

        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        waitFor("Bluetooth off event") { event("onBluetoothStateChanged")?.getBoolean("enabled") == false }
        // No BLE session for the device: disconnected.
        assertEquals(0, js("UGRNBluetoothBridge", "getStatus", JavaOnlyMap.of("deviceUniqueCode", "AA:BB:CC:DD:EE:01")).data.getInt("state"))
    }
}
