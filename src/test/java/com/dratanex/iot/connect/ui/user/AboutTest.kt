/*
 * Drives the About screen under Robolectric against a BackendStandIn server started for each test.
 * setUp clears FileProvider and Koin, sets up storage and the startup provider, and points the API
 * client at the server as US. It then syncs the environment info before any test opens the page.
 * Each test reaches AboutActivity through MessageDispatcher, so the route mapping is checked too.
 * The tests then pump the main looper with settle until the asynchronous result appears.
 */
package com.dratanex.iot.connect.ui.user

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.route.SettingRoute
import com.dratanex.care.domain.repo.AppSyncRepository
import com.dratanex.care.repo.startup.StorageInitializer
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.ui.dialog.AppUpgradeDialog
import com.dratanex.iot.connect.ui.dialog.TipTitleDialog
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

/** About opened by its route, the version check's red dot and dialog, the contact rows, the log export. */
@RunWith(RobolectricTestRunner::class)
class AboutTest {
    /**
     * A new server for each test; its latestVersionCode is what the version check on the page
     * reads.
     */
    private lateinit var server: BackendStandIn

    @Before
    fun setUp() {
        // FileProvider keeps each authority's roots in a static map; every Robolectric test has new app dirs.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache")
            .apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        stopKoin() // a Koin and stores left by an earlier test class would carry its settings here
        StorageInitializer().initStorage(RuntimeEnvironment.getApplication())
        Robolectric.setupContentProvider(StartupProvider::class.java)
        server = BackendStandIn.start()
        server.selectAsEnvironment("US")
        // Selecting the server as the US environment and configuring the client with its baseUrl
        // sends every API call of the test to it.
        ApiClientInitializer.configure("US", "en", server.baseUrl)
        // Blocks until the sync is done; getOrThrow makes a failed sync fail in setUp, not later
        // on an unset row.
        runBlocking { GlobalContext.get().get<AppSyncRepository>().syncEnvInfo().getOrThrow() }
    }

    /**
     * Stopping the server and Koin after each test keeps the next one from inheriting either.
     */
    @After
    fun tearDown() {
        server.stop()
        stopKoin()
    }

    /**
     * Polls at most 250 times. Each round drains the main looper and returns once until() holds,
     * else sleeps 20 ms, so the wait is about 5 s at most. It never fails by itself; the caller's
     * assert after it does.
     */
    private fun settle(until: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(20)
        }
    }

    /**
     * Walks the fragment tree depth-first, so a dialog held by a child fragment manager is found
     * as well; a manager with no fragments gives an empty list.
     */
    private fun allFragments(fm: androidx.fragment.app.FragmentManager): List<androidx.fragment.app.Fragment> =
        fm.fragments.flatMap { listOf(it) + allFragments(it.childFragmentManager) }

    /**
     * Takes the intent the route started from the application shadow and checks its component
     * before building the activity from it with setup.
     */
    private fun open(): AboutActivity {
        MessageDispatcher.navigate(SettingRoute.SettingAboutRoute.instance)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(AboutActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(AboutActivity::class.java, intent).setup().get()
    }

    @Test
    fun newerVersionShowsRedDotAndUpgradeDialog() {
        // The test relies on a server version code of 5 counting as newer than the installed app.
        server.latestVersionCode = 5
        val screen = open()
        val rows = screen.getSubBinding()
        settle { rows.itemAboutVersion.rightRedDotShow }
        assertTrue(rows.itemAboutVersion.rightRedDotShow)
        assertEquals(View.VISIBLE, rows.itemAboutWebsite.visibility)
        assertEquals("https://www.example.com", rows.itemAboutWebsite.getRightText())
        assertEquals("service@example.com", rows.itemAboutMail.getRightText())

        // With a newer version pending, clicking the row must add an AppUpgradeDialog somewhere in
        // the fragment tree.
        rows.itemAboutVersion.performClick()
        settle { allFragments(screen.supportFragmentManager).any { it is AppUpgradeDialog } }
        assertTrue(allFragments(screen.supportFragmentManager).any { it is AppUpgradeDialog })
    }

    @Test
    fun touchOnThePageExportsTheLogsAfterConfirm() {
        val screen = open()
        // A log line is written first so the export has content.
        AppLogger.info("AboutTest", "a line to export")
        // A single ACTION_DOWN at x 5, y 1900 on the root is the touch this test relies on to ask
        // for the export.
        screen.getSubBinding().root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 1900f, 0))
        settle { screen.supportFragmentManager.fragments.any { it is TipTitleDialog } }
        // single() also fails if the confirmation was added twice.
        val dialog = screen.supportFragmentManager.fragments.filterIsInstance<TipTitleDialog>().single()
        dialog.requireView().findViewById<TextView>(R.id.tv_sure)!!.performClick()
        var chooser: Intent? = null
        // nextStartedActivity consumes the intent, so it is kept in chooser the first time it is
        // non-null.
        settle { shadowOf(screen).nextStartedActivity?.also { chooser = it } != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser?.action)
    }

    @Test
    fun exportDialogClosesWhenThePageIsRecreated() {
        // The controller is kept because recreate replaces the activity, and controller.get() then
        // returns the new instance.
        MessageDispatcher.navigate(SettingRoute.SettingAboutRoute.instance)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val controller = Robolectric.buildActivity(AboutActivity::class.java, intent).setup()
        controller.get().getSubBinding().root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 1900f, 0))
        settle { controller.get().supportFragmentManager.fragments.any { it is TipTitleDialog } }
        assertTrue(controller.get().supportFragmentManager.fragments.any { it is TipTitleDialog })

        // The restored fragment manager must not bring the confirmation dialog back.
        controller.recreate()
        settle { controller.get().supportFragmentManager.fragments.none { it is TipTitleDialog } }
        assertTrue(controller.get().supportFragmentManager.fragments.none { it is TipTitleDialog })
    }
}
