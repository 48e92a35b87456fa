package com.dratanex.iot.connect.ui.dev

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dratanex.care.domain.model.session.UserSession
import com.dratanex.care.repo.provider.SessionScopeProvider
import com.dratanex.device.ble.GattStandInLink
import com.dratanex.device.device.powerbank.Pb610BlePowerBank
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.manager.PowerBankBleManager
import com.rousetime.android_startup.provider.StartupProvider
import com.tencent.mmkv.MMKV
import java.time.Duration
import kotlinx.coroutines.runBlocking
import navigation.navigate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import route.DeviceRoute

/** The PB610 log record page, opened from the detail screen's warning row, over the PB610 BLE stand-in. */
@RunWith(RobolectricTestRunner::class)
class PB610LogRecordActivityTest {
    private val pb = Pb610BlePowerBank()
    private lateinit var link: GattStandInLink
    private lateinit var manager: PowerBankBleManager

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(StartupProvider::class.java)
        runBlocking { SessionScopeProvider.refreshSession("http://127.0.0.1:9", UserSession()) }
        link = GattStandInLink("AA:BB:CC:DD:EE:65", pb)
        manager = GlobalContext.get().get()
    }

    @After
    fun tearDown() {
        runBlocking { manager.disposeDevice(link.mac) }
        stopKoin()
        MMKV::class.java.getDeclaredField("rootDir").apply { isAccessible = true }.set(null, null)
        (MMKV::class.java.getDeclaredField("instances").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))      // main-thread delays run too
            Thread.sleep(20)
        }
    }

    /** Detail screen by its route; once connected, its warning row opens the log record page. */
    private fun openFromDetail(): PB610LogRecordActivity {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        DeviceRoute.PB610Detail.navigate { putParams("extra_device_mac", link.mac) }
        val detail = Robolectric.buildActivity(PB610DetailActivity::class.java, app.nextStartedActivity).setup().get()
        waitUntil { manager.isConnected(link.mac) && 0x01 in pb.device.received }
        detail.findViewById<View>(R.id.ll_warning)!!.performClick()
        val intent = app.nextStartedActivity
        assertEquals(PB610LogRecordActivity::class.java.name, intent.component!!.className)
        // The page gets the MAC under the same extra key the detail screen was opened with.
        assertEquals(link.mac, intent.getStringExtra("extra_device_mac"))
        return Robolectric.buildActivity(PB610LogRecordActivity::class.java, intent).setup().get()
    }

    @Test
    fun warningRowOpensTheDevicesExceptionHistoryNewestFirst() {
        val list = openFromDetail().findViewById<RecyclerView>(R.id.rv_log_list)!!
        waitUntil { list.adapter!!.itemCount == 3 }
        // Laid out on a 1080 by 1920 frame so the rows exist as children for getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        fun text(row: Int, id: Int) = list.getChildAt(row).findViewById<TextView>(id)!!.text.toString()
        // The stand-in logs bits 1, 5, 21 oldest first; the page shows them newest first.
        assertEquals(listOf("Low battery", "Short circuit", "High temperature"), (0..2).map { text(it, R.id.tvExceptionTitle) })
        // Row 2 holds the oldest entry, and its solution text is checked against a string
        // resource.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str100000000000228), text(2, R.id.tvSolution))
    }

    @Test
    fun anEmptyHistoryShowsTheEmptyState() {
        pb.device.exceptionLog.clear()
        val page = openFromDetail()
        waitUntil { 0x07 in pb.device.received && page.findViewById<View>(R.id.ll_empty_state)!!.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.ll_empty_state)!!.visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.rv_log_list)!!.visibility)
    }

    @Test
    fun notConnectedTheQueryFailsWithAToastAndTheEmptyState() {
        // Opened directly, with no detail screen to connect first.
        val intent = Intent(RuntimeEnvironment.getApplication(), PB610LogRecordActivity::class.java).putExtra("extra_device_mac", link.mac)
        val page = Robolectric.buildActivity(PB610LogRecordActivity::class.java, intent).setup().get()
        // Waits for any toast; the next line checks that it is the expected string.
        waitUntil { ShadowToast.getLatestToast() != null }
        assertEquals(page.getString(R.string.str120000000000075), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.ll_empty_state)!!.visibility)
        // The query never reached the device.
        assertFalse(0x07 in pb.device.received)
    }
}
