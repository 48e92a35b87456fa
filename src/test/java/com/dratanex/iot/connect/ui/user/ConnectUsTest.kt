/*
 * Tests the contact screen against a BackendStandIn server started for each test. openByRoute
 * selects the country's environment, configures the API client and syncs the environment info
 * before it navigates, so the rows reflect that country. It then checks that the route leads to
 * ConnectUsActivity. The CN test checks the contact rows, the upgrade check request and a
 * two-finger log share. The US test checks that the phone row is hidden.
 */
package com.dratanex.iot.connect.ui.user

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import app.route.SettingRoute
import com.dratanex.care.domain.repo.AppSyncRepository
import com.dratanex.network.client.ApiClientInitializer
import com.dratanex.network.standin.BackendStandIn
import com.rousetime.android_startup.provider.StartupProvider
import kotlinx.coroutines.runBlocking
import logging.AppLogger
import navigation.MessageDispatcher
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

/** The contact screen opened by its route, its rows, and the two-finger log export. */
@RunWith(RobolectricTestRunner::class)
class ConnectUsTest {
    private lateinit var server: BackendStandIn

    @Before
    fun setUp() {
        // FileProvider keeps each authority's roots in a static map; every Robolectric test has new app dirs.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache")
            .apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        Robolectric.setupContentProvider(StartupProvider::class.java)
        server = BackendStandIn.start()
    }

    @After
    fun tearDown() {
        server.stop()
        stopKoin()
    }

    /**
     * At most 250 rounds of draining the main looper and sleeping 20 ms, about 5 s; returns early
     * once until() holds and never fails by itself.
     */
    private fun settle(until: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(20)
        }
    }

    /**
     * Order matters: the environment and client must point at the server before the sync, and the
     * sync must finish, via getOrThrow, before the activity is built.
     */
    private fun openByRoute(country: String): ConnectUsActivity {
        server.selectAsEnvironment(country)
        ApiClientInitializer.configure(country, "en", server.baseUrl)
        runBlocking { GlobalContext.get().get<AppSyncRepository>().syncEnvInfo().getOrThrow() }
        MessageDispatcher.navigate(SettingRoute.SettingConnectUsRoute.instance)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ConnectUsActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(ConnectUsActivity::class.java, intent).setup().get()
    }

    @Test
    fun cnShowsContactRowsAndTwoFingersShareTheLogs() {
        val screen = openByRoute("CN")
        assertEquals("https://www.example.com", screen.binding.tvAboutWebsite.text.toString())
        assertEquals("service@example.com", screen.binding.tvAboutMail.text.toString())
        assertEquals("400-000-0000", screen.binding.tvAboutPhone.text.toString())
        assertEquals(View.VISIBLE, screen.binding.llAboutPhone.visibility)
        // The upgrade check runs asynchronously, so requests are polled for a path ending in
        // check_upgrade.
        settle { server.requests.any { it.path.endsWith("check_upgrade") } }
        assertTrue(server.requests.any { it.path.endsWith("check_upgrade") })

        AppLogger.info("ConnectUsTest", "a line to export")
        // An ACTION_DOWN followed by an ACTION_POINTER_DOWN on the root is the two-finger touch
        // that starts the export.
        screen.binding.llRoot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        screen.binding.llRoot.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_POINTER_DOWN, 20f, 20f, 0))
        var chooser: Intent? = null
        settle { shadowOf(screen).nextStartedActivity?.also { chooser = it } != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser?.action)
        @Suppress("DEPRECATION")
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The shared stream's Uri must end in .zip.
        assertTrue(send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString().endsWith(".zip"))
    }

    @Test
    fun phoneRowHiddenOutsideCn() {
        val screen = openByRoute("US")
        assertEquals(View.GONE, screen.binding.llAboutPhone.visibility)
        assertEquals("service@example.com", screen.binding.tvAboutMail.text.toString())
    }
}
