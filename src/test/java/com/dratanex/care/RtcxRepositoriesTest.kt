/*
 * Signs a user in through RegisterActivity, then drives RTCXUseCase, DeviceRepository and
 * DevicePropertyRepository against a local BackendStandIn and GatewayStandIn. setUp starts the
 * backend first, because the gateway checks SDK auth codes through it. It then seeds the rtcx app
 * info, one account, one device with its TSL, and binds a fixed CloudDeviceService into the
 * session scope. Each test calls signIn before taking anything from Koin, since the repositories
 * live in the session scope that sign-in opens. The io helper runs suspending work on
 * Dispatchers.IO while pumping the main looper, which is where SDK answers are delivered.
 */
package com.dratanex.care

import android.view.View
import com.dratanex.iot.connect.R
import android.os.Looper
import app.device.cloud.CloudDeviceService
import com.alibaba.fastjson.JSONObject
import com.dratanex.care.domain.enum_.CloudDevice
import com.dratanex.care.domain.enum_.DeviceExtData
import com.dratanex.care.domain.model.extra.impl.DeviceExtra
import com.dratanex.care.domain.repo.DevicePropertyRepository
import com.dratanex.care.domain.repo.DeviceRepository
import com.dratanex.care.domain.repo.RTCXLoginState
import com.dratanex.care.repo.di.RepoSessionScope
import com.dratanex.care.repo.provider.SessionScopeProvider
import com.dratanex.care.repo.usecase.RTCXUseCase
import com.dratanex.device.mqtt.core.MqttAppManager
import com.dratanex.iot.connect.ui.user.RegisterActivity
import com.dratanex.network.client.ApiClientInitializer
import com.dratanex.network.standin.BackendStandIn
import com.ixleto.iot.appsdk.SdkTestSupport
import com.ixleto.iot.appsdk.libcommon.config.IoTServiceHostMgr
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.session.IoTSignalingSessionMgr
import com.ixleto.iot.appsdk.standin.GatewayStandIn
import com.rousetime.android_startup.provider.StartupProvider
import device.info.DeviceUnbindRequest
import device.mapper.DeviceInfoMapper
import deviceinfo.DeviceInfo2
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rtcx.im.sdk.SigConnection

/**
 * The RTCX cloud through the care repositories of a session signed in on the register screen:
 * data-center lookup, then the SDK login with the app server's auth code; the
 * device list's SDK detail; a device's cloud properties
 * loaded and set, a service called, a subscription push. Backend, SDK gateway and device are
 * stand-ins; the account's device list comes from a stand-in of the device cloud service.
 */
@RunWith(RobolectricTestRunner::class)
class RtcxRepositoriesTest {
    private lateinit var backend: BackendStandIn
    private lateinit var gateway: GatewayStandIn
    /**
     * Only cloudPropertiesServiceAndSubscription sets this; tearDown destroys it only when it is
     * set.
     */
    private var peer: SigConnection? = null
    private val email = "ann@example.com"

    /**
     * Bound inside RepoSessionScope by setUp. Its one charger's extData (iotId pkZc_zc01,
     * productKey pkZc, deviceName zc01) matches the device setUp adds to the gateway, so the SDK
     * detail and the cloud entry refer to the same device. The other three calls report success
     * and change nothing.
     */
    private val cloud = object : CloudDeviceService {
        override suspend fun fetchDeviceList() = Result.success(listOf(CloudDevice(productSerialNo = "000000",
            deviceId = "ZC0001", deviceName = "Desk", deviceType = "smart_charger",
            extData = DeviceExtData.ZC(iotId = "pkZc_zc01", deviceName = "zc01", productKey = "pkZc"))))
        override suspend fun unbindDevice(body: DeviceUnbindRequest) = Result.success(true)
        override suspend fun resetFactoryCharger(params: Map<String, Any>) = Result.success(true)
        override suspend fun updateDeviceName(device: DeviceInfo2, newDeviceName: String) = Result.success(Unit)
    }

    @Before
    fun setUp() {
        // Runs StartupProvider as app start would, so a global Koin context exists before
        // loadKoinModules on the next line adds to it.
        Robolectric.setupContentProvider(StartupProvider::class.java)
        // Overrides CloudDeviceService only inside RepoSessionScope, so every session-scoped
        // repository created after sign-in gets the cloud object above.
        loadKoinModules(module { scope<RepoSessionScope> { scoped<CloudDeviceService> { cloud } } })
        backend = BackendStandIn.start().apply { selectAsEnvironment() }
        // authCodes is pointed at backend::redeemAuthCode, so an SDK login succeeds only with an
        // auth code that the backend itself issued.
        gateway = SdkTestSupport.startGateway().apply { authCodes = backend::redeemAuthCode }
        // The signaling session ignores a login less than 500 ms after the previous one (an earlier test's).
        Thread.sleep(600)
        // appGatewayDomain points the SDK at this gateway; signInThenSdkLogin checks that it
        // reaches IoTServiceHostMgr. badSignatureFailsTheSdkLogin replaces appSecret in this map
        // before signing in.
        backend.appInfo["rtcx"] = mapOf("appKey" to SdkTestSupport.APP_KEY, "appSecret" to SdkTestSupport.APP_SECRET,
            "oauthClientId" to "care-app", "appGatewayDomain" to "http://${gateway.hostPort}", "authFlag" to "care")
        gateway.addAccount(email, "")
        // powerstate starts at 0, the value cloudPropertiesServiceAndSubscription reads first and
        // then sets to 1.
        gateway.addDevice(email, "pkZc", "zc01", "Desk charger").properties["powerstate"] = 0
        // Declares a single async service, checkFwVersion, and a single read-write bool property,
        // powerstate, which are the two things the property test uses.
        gateway.setTsl("pkZc", """{"services":[{"identifier":"checkFwVersion","name":"Firmware","method":"thing.service.checkFwVersion",
            "required":false,"callType":"async"}],"properties":[{"identifier":"powerstate","name":"Power",
            "accessMode":"rw","required":false,"dataType":{"type":"bool","specs":{}}}],"events":[]}""")
    }

    @After
    fun tearDown() {
        // Shutdown order: the device peer and signaling session go first, then the MQTT adapter,
        // then the gateway and backend servers, and Koin last so the next setUp can load its
        // module into a fresh context.
        peer?.Destroy()
        IoTSignalingSessionMgr.uninit()
        MqttAppManager.getInstance().uninstallAdapter("rtcx")
        gateway.close()
        backend.stop()
        stopKoin()
    }

    /** Runs [block] off the main thread (SDK answers come there) while the main looper runs. */
    private fun <T> io(block: suspend CoroutineScope.() -> T): T {
        // The block runs on IO because main-thread messages are only handled when idle() is called
        // in the loop below; running the block on main would stall it.
        val job = CoroutineScope(Dispatchers.IO).async(block = block)
        // Gives a 40-second deadline. Once it passes, the assertTrue in the loop fails the test
        // instead of spinning forever.
        val end = System.currentTimeMillis() + 40_000
        while (!job.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
        // The job has already completed here, so runBlocking only unwraps its value or rethrows
        // its exception.
        return runBlocking { job.await() }
    }

    private fun signIn() {
        // setup() takes the activity through create, start and resume, so its binding and click
        // handlers are ready to use.
        val screen = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        screen.binding.accountInput.setText(email)
        screen.binding.sendCodeText.performClick()
        // Polls every 20 ms on IO until the backend has sent a register code for the email. The
        // main looper keeps running meanwhile, so the send request can complete.
        io { while (backend.lastCode("register", email) == null) Thread.sleep(20) }
        screen.binding.verificationCodeInput.setText(backend.lastCode("register", email))
        screen.binding.passwordInput.setText("secret1")
        screen.binding.termsView.termsChecked = true
        // The action button inside termsView submits the form; terms are checked first so the
        // submit is not refused.
        screen.binding.termsView.findViewById<View>(R.id.action_button)!!.performClick()
        // `closed != false` stays true while the scope is null or closed. The wait ends only once
        // sign-in has opened a live session scope.
        io { while (SessionScopeProvider.scope?.closed != false) Thread.sleep(20) }
        // The next screen (a BaseActivity) sets the client up with the session's token.
        ApiClientInitializer.configure("US", "en", backend.baseUrl)
    }

    /** What the home list's refresh does: the cloud list, its SDK detail, the database updated. */
    private suspend fun refreshDevices(devices: DeviceRepository, rtcx: RTCXUseCase) =
        rtcx.getDevices(devices.fetchRemoteDevices(true).getOrThrow().rtcxIotDevices).getOrThrow()
            .also { detail -> devices.enrichAndUpdateDevices(detail.associateBy { it.iotId }) }

    @Test
    fun signInThenSdkLogin() {
        signIn()
        // Resolved only after signIn, because RTCXUseCase depends on the session scope being open.
        val rtcx = GlobalContext.get().get<RTCXUseCase>()
        assertTrue(io { rtcx.tryInit() }.isSuccess)
        assertEquals(RTCXLoginState.LoggedIn, rtcx.loginState.value)
        // The first two gateway calls must be, in order, the data-center lookup and then the
        // account login.
        assertEquals(listOf("/client/datacenter/get", "/client/account/login"), gateway.calls.take(2))
        assertEquals(gateway.hostPort, IoTServiceHostMgr.SERVICE_GATEWAY_DOMAIN)
        // An authorize request on the backend shows the login used an auth code from the app
        // server.
        assertTrue(backend.requests.any { it.path == "/app/v1/oauth/authorize" })
    }

    @Test
    fun deviceListDetailFromTheSdk() {
        signIn()
        val devices = GlobalContext.get().get<DeviceRepository>()
        val rtcx = GlobalContext.get().get<RTCXUseCase>()
        // single() also asserts that the one cloud charger produced exactly one SDK detail.
        val detail = io { refreshDevices(devices, rtcx) }.single()
        // The SDK's detail, read back as the device repository reads it.
        assertEquals("Camera", DeviceInfoMapper.toDeviceInfo(detail).productName)
        // getDeviceList reads the database that enrichAndUpdateDevices wrote during the refresh,
        // so this checks the stored extra rather than the SDK object.
        val extra = io { devices.getDeviceList() }.single().deviceExtra as DeviceExtra.RTCXIotDeviceImpl
        assertEquals(listOf("pkZc_zc01", "pkZc", "zc01", "1"), listOf(extra.iotId, extra.productKey, extra.deviceName, extra.owned))
    }

    @Test
    fun cloudPropertiesServiceAndSubscription() {
        signIn()
        val received = mutableListOf<JSONObject>()
        // The peer is registered under "pkZczc01". It records every message it receives into
        // received and answers service calls with a version map.
        peer = SdkTestSupport.devicePeer("pkZczc01", received) { mapOf("version" to "1.0") }
        val devices = GlobalContext.get().get<DeviceRepository>()
        val props = GlobalContext.get().get<DevicePropertyRepository>()
        io {
            // The untyped get() resolves to RTCXUseCase, inferred from refreshDevices' parameter
            // type.
            refreshDevices(devices, GlobalContext.get().get())
            // Runs after the refresh, so the property repository starts from the enriched list
            // that carries the iotId.
            props.initDeviceList(devices.getDeviceList())
        }
        // Loaded, with the firmware check each listed device gets.
        assertEquals(0, props.getDeviceProperty("ZC0001", "powerstate"))
        assertTrue(received.any { it.getString("method") == "thing.service.checkFwVersion" })

        // Gives the property set 10 seconds. Success here is only the call result; the next two
        // lines check the device and the local cache.
        assertTrue(io { props.setMultipleProperties("ZC0001", mapOf("powerstate" to 1), 10.seconds) }.isSuccess)
        assertEquals(1, gateway.device("pkZc_zc01").properties["powerstate"])
        // Waits up to 10 s for the observed property to report 1, the value the cloud side now
        // holds.
        io { withTimeout(10_000) { props.observeProperty("ZC0001", "powerstate").first { it == 1 } } }

        val unbound = io {
            // UNDISPATCHED starts collecting right away, before the push on the next line is sent.
            val event = async(start = CoroutineStart.UNDISPATCHED) { props.observeUnbindEvent().first() }
            // A THING_DELETE_NOTIFY for the gateway device. The repository must map its iotId back
            // to the app's deviceId, ZC0001.
            gateway.push(gateway.device("pkZc_zc01"), SignalingCmdDef.THING_DELETE_NOTIFY, "d1", emptyMap())
            withTimeout(10_000) { event.await() }
        }
        assertEquals("ZC0001", unbound)
    }

    @Test
    fun badSignatureFailsTheSdkLogin() {
        // Adding a pair to the map replaces only appSecret; every other rtcx entry stays as setUp
        // set it.
        backend.appInfo["rtcx"] = backend.appInfo.getValue("rtcx") + ("appSecret" to "not-the-secret")
        signIn()
        val rtcx = GlobalContext.get().get<RTCXUseCase>()

        // Even with an empty device list, getDevices fails, because it has to log in first and
        // that login fails.
        assertTrue(io { rtcx.getDevices(emptyList()) }.isFailure)
        assertTrue(rtcx.loginState.value is RTCXLoginState.LoginFailed)
        // The failure happens before the account login call ever reaches the gateway.
        assertFalse(gateway.calls.contains("/client/account/login"))
    }
}
