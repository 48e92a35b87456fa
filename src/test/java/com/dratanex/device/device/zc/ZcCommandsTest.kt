package com.dratanex.device.device.zc

import app.device.product.PowerBankModel
import app.navigation.Action
import com.dratanex.care.domain.channel.ble.BleServerKind
import com.dratanex.care.domain.model.WifiInfo
import com.dratanex.care.repo.BleRepositoryImpl
import com.dratanex.care.repo.di.repositoryModule
import com.dratanex.device.ble.BleDeviceSession
import com.dratanex.device.ble.GattStandInLink
import com.dratanex.device.ble.GattStandInLink.Companion.runOnLink
import kf.StorageModule
import kotlinx.coroutines.flow.first
import kotlin.time.Duration.Companion.seconds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import prefs.AppSettings

/** The ZC charger's commands, AES-encrypted, through the BLE session to the charger stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ZcCommandsTest {
    /**
     * There are fifteen access points in all, so the Wi-Fi list reply exceeds the MTU and has to
     * be split. Only "home" has a password.
     */
    private val charger = ZcChargerStandIn().apply {
        accessPoints += ZcChargerStandIn.AccessPoint("home", -40, "pw-home")
        for (i in 1..14) accessPoints += ZcChargerStandIn.AccessPoint("neighbour-wifi-$i", -80, null)
    }
    private lateinit var link: GattStandInLink
    private lateinit var session: BleDeviceSession
    private lateinit var server: BaseZCBleServer

    @Before
    fun setUp() {
        // Storage is initialised before Koin loads repositoryModule, and Koin is started before
        // the test asks GlobalContext for AppSettings.
        StorageModule.lazyStorageFactory.value.initialize(RuntimeEnvironment.getApplication())
        startKoin { modules(repositoryModule) }
        link = GattStandInLink(charger.mac, charger)
        session = BleRepositoryImpl(RuntimeEnvironment.getApplication()).createDeviceSession(charger.mac, PowerBankModel.DesktopChargerFastB) as BleDeviceSession
        server = runOnLink {
            session.awaitReady(10_000).getOrThrow()
            session.connect(BleServerKind.DeviceProtocol, null).getOrThrow()   // runs the AES handshake
        } as BaseZCBleServer
    }

    @After
    fun tearDown() {
        session.release()
        stopKoin()
    }

    @Test
    fun commandsRunEncrypted() {
        // The app's bind id is read here so it can be compared with the user the charger recorded,
        // and later searched for in the raw written bytes.
        val bindId = GlobalContext.get().get<AppSettings>().getOrCreateAppBindId()
        assertTrue(runOnLink { server.awaitAck(false, 5.seconds).getOrThrow() })
        assertEquals(bindId, charger.boundUser)
        assertEquals("ZC0001", runOnLink { server.getDeviceSN(5.seconds).getOrThrow() })

        val wifi = runOnLink { server.getWifiList(5.seconds).getOrThrow() }   // > MTU: split packets
        assertEquals(15, wifi.size)
        assertEquals(WifiInfo("home", null, -40, true), wifi.first())
        assertTrue(runOnLink { server.postWifi(WifiInfo("home", "pw-home"), null) }.isSuccess)
        assertEquals("home", charger.joinedWifi)
        val refused = runOnLink { server.postWifi(WifiInfo("home", "wrong"), null) }
        assertEquals("Password wrong", refused.exceptionOrNull()?.message)

        val sign = runOnLink { server.getRTCXLicenseSign(5.seconds).getOrThrow() }
        assertEquals(charger.mac, sign.mac)
        assertTrue(runOnLink { server.postRTCXLicense("enc-data", "tmp-key", sign.nonce, 5.seconds) }.isSuccess)
        assertEquals(sign.nonce, charger.license?.third)

        assertTrue(runOnLink { server.setChargeMode() }.isSuccess)
        assertEquals(1, charger.settings[ZCProtocolCmd.ChargerMode]?.first()?.toInt())
        assertTrue(runOnLink { server.resetFactory() }.isSuccess)
        assertEquals(null, charger.boundUser)
        // Nothing went over the air in plain text.
        val sent = link.written.joinToString("") { String(it, Charsets.ISO_8859_1) }
        // Decoding as ISO-8859-1 maps each byte to one char. Any ASCII password or bind id sent
        // unencrypted would therefore show up as a substring, including across packet boundaries,
        // because the packets are joined.
        assertFalse(sent.contains("pw-home") || sent.contains(bindId))
    }

    @Test
    fun badCrcReplyIsDroppedAndLostLinkFails() {
        charger.corruptReplies = 1
        // With one corrupted reply, this call fails within its 2-second limit. The next call gets
        // a clean reply, so the session is not left stuck.
        assertTrue(runOnLink { server.getDeviceSN(2.seconds) }.isFailure)
        assertEquals("ZC0001", runOnLink { server.getDeviceSN(5.seconds).getOrThrow() })

        link.drop()
        // Waits for the session's connection state to reach Paused after the drop. Only then is a
        // command on the same server expected to fail.
        runOnLink { session.connectionState.first { it == Action.Paused } }
        assertTrue(runOnLink { runCatching { server.getDeviceSN(2.seconds).getOrThrow() } }.isFailure)
    }
}
