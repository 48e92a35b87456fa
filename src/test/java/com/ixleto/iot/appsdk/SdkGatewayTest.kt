package com.ixleto.iot.appsdk

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.config.IoTServiceHostMgr
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libuserdevicemgr.UserDeviceMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceListReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceListResp
import com.ixleto.iot.appsdk.standin.GatewayStandIn
import java.util.concurrent.CountDownLatch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import com.ixleto.iot.appsdk.libsdkcfg.country.CountryMgr

/** Data-center lookup, signed login, device list and detail; a bad signature; an expired token. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SdkGatewayTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = SdkTestSupport.startGateway()
        gateway.addAccount("ann@example.com", "pw1")
        // The SDK shows this device with iotId "pkCam_cam01", which is the product key and device
        // name joined by an underscore, as asserted below.
        gateway.addDevice("ann@example.com", "pkCam", "cam01", "Porch").properties["powerstate"] = 1
    }

    @After
    fun tearDown() = gateway.close()

    /**
     * Returns the response data on success or the error on failure. Both parts are null if the
     * data is not a DeviceListResp.
     */
    private fun deviceList(): Pair<DeviceListResp?, IoTSDKError?> {
        val latch = CountDownLatch(1)
        var resp: DeviceListResp? = null
        var error: IoTSDKError? = null
        UserDeviceMgr.getDeviceList(DeviceListReq(1, 20), object : IoTCallback {
            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                resp = response.data as? DeviceListResp
                latch.countDown()
            }

            override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                error = exception
                latch.countDown()
            }
        })
        // Waits while idling the main looper, so a callback posted there can still run.
        SdkTestSupport.await(latch)
        return resp to error
    }

    @Test
    fun lookupLoginDeviceListAndDetail() {
        val countries = kotlinx.coroutines.runBlocking { CountryMgr.getCountryList(RuntimeEnvironment.getApplication()) }
        assertTrue(countries!!.any { it.isoCode == "CHN" })
        val login = SdkTestSupport.selectCountryAndLogin("ann@example.com", "pw1")
        assertNull(login.error)
        assertEquals(gateway.hostPort, IoTServiceHostMgr.SERVICE_GATEWAY_DOMAIN)
        assertEquals(login.value!!.accessToken, IoTUserInfoCenter.token)

        val (list, error) = deviceList()
        assertNull(error)
        val device = list!!.data.single()
        assertEquals("pkCam_cam01", device.iotId)
        assertEquals("Porch", device.nickName)
        assertEquals(1, device.thingProperties["powerstate"])

        val detail = SdkTestSupport.Result<List<DeviceInfo>>()
        UserDeviceMgr.getDeviceDetail(listOf(DeviceInfo("pkCam_cam01", "pkCam", "cam01")), detail)
        val info = detail.get().value!!.single()
        assertEquals("Camera", info.productName)
        assertEquals(1, info.thingProperties["powerstate"])
    }

    @Test
    fun aLoginRightAfterALogoutKeepsItsToken() {
        SdkTestSupport.selectCountryAndLogin("ann@example.com", "pw1")
        IoTUserInfoCenter.clearUserInfo(true)
        // The next login's answer stored at once (the logout clears the old token 200 ms later).
        IoTUserInfoCenter.setUserInfo("next-token", 7L, -1L, null)
        // Waits past the delayed 200 ms clear, so the assertion shows whether that clear wiped the
        // token set just after the logout.
        Thread.sleep(400)
        assertEquals("next-token", IoTUserInfoCenter.token)
    }

    @Test
    fun badSignatureIsRefused() {
        SdkTestSupport.selectCountryAndLogin("ann@example.com", "pw1")
        gateway.calls.clear()
        IoTCfgCenter.appSecret = "not-the-secret"
        val (list, error) = deviceList()
        assertNull(list)
        assertEquals(400, error!!.code)
        assertTrue(gateway.calls.isEmpty())
    }

    @Test
    fun expiredTokenIsRefreshedAndTheCallRetried() {
        SdkTestSupport.selectCountryAndLogin("ann@example.com", "pw1")
        val oldToken = IoTUserInfoCenter.token
        gateway.expire(oldToken)

        val (list, error) = deviceList()
        assertNull(error)
        assertNotNull(list)
        assertNotEquals(oldToken, IoTUserInfoCenter.token)
        assertTrue(gateway.calls.contains("/client/account/token/refresh"))
    }
}
