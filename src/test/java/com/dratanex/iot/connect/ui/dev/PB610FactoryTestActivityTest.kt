package com.dratanex.iot.connect.ui.dev

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.dratanex.care.domain.model.session.UserSession
import com.dratanex.care.repo.provider.SessionScopeProvider
import com.dratanex.device.ble.GattStandInLink
import com.dratanex.device.device.powerbank.Pb610BlePowerBank
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.manager.PowerBankBleManager
import com.rousetime.android_startup.provider.StartupProvider
import com.tencent.mmkv.MMKV
import df.ScanLauncher
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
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

/** The PB610 factory test, a scanned MAC tested over the PB610 BLE stand-in. */
@RunWith(RobolectricTestRunner::class)
class PB610FactoryTestActivityTest {
    private val pb = Pb610BlePowerBank()
    private lateinit var link: GattStandInLink

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(StartupProvider::class.java)
        runBlocking { SessionScopeProvider.refreshSession("http://127.0.0.1:9", UserSession()) }
        link = GattStandInLink("AA:BB:CC:DD:EE:65", pb)
        // Camera permission is granted ahead of time, so no permission request comes between the
        // tap and the scan.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun tearDown() {
        runBlocking { GlobalContext.get().get<PowerBankBleManager>().disposeDevice(link.mac) }
        stopKoin()
        MMKV::class.java.getDeclaredField("rootDir").apply { isAccessible = true }.set(null, null)
        (MMKV::class.java.getDeclaredField("instances").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** Taps Scan with the code [scanned] and waits for the result line; returns result and log. */
    private fun scan(scanned: String): Pair<String, String> {
        val intent = Intent(RuntimeEnvironment.getApplication(), PB610FactoryTestActivity::class.java)
        val page = Robolectric.buildActivity(PB610FactoryTestActivity::class.java, intent).setup().get()
        // Reads a TextView's text as a String; the !! throws when the id is not in the layout.
        fun text(id: Int) = page.findViewById<TextView>(id)!!.text.toString()
        // The code the next scan yields; it is set before the tap that starts the scan.
        ScanLauncher.nextResult = scanned
        page.findViewById<android.view.View>(R.id.btn_scan)!!.performClick()
        // Waits up to 20 s while the result is empty or still starts with the scanning prefix,
        // advancing the looper by 50 ms and sleeping 20 ms each round.
        val end = System.currentTimeMillis() + 20_000
        while (text(R.id.tv_result).let { it.isEmpty() || it.startsWith("扫描") } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        // The log is the assert message, so a failure shows everything the screen did.
        assertEquals(text(R.id.tv_log), "MAC: ${link.mac}", text(R.id.tv_mac_address))
        return text(R.id.tv_result) to text(R.id.tv_log)
    }

    @Test
    fun aScannedDeviceWithTheTestMarkPasses() {
        val (result, log) = scan("aabbccddee65")
        assertEquals("测试成功", result)
        assertTrue(log, log.contains("产测字段: " + "55".repeat(16)))
        assertTrue(0x01 in pb.device.received)
    }

    @Test
    fun otherTestDataFails() {
        pb.device.deviceInfo[0x08] = ByteArray(16) { 0x5A }
        val (result, log) = scan("AA:BB:CC:DD:EE:65")
        assertEquals("测试失败", result)
        assertTrue(log, log.contains("产测字段验证: 失败（值不正确）"))
    }

    @Test
    fun withBluetoothOffNothingIsConnected() {
        BluetoothAdapter.getDefaultAdapter().disable()
        // With dashes as separators, the MAC is still read, and the result then reports Bluetooth
        // off.
        val (result, log) = scan("AA-BB-CC-DD-EE-65")
        assertEquals("蓝牙未开启", result)
        assertTrue(log, log.contains("错误: 蓝牙未开启"))
        assertTrue(pb.device.received.isEmpty())
    }
}
