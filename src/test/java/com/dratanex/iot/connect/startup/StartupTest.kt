package com.dratanex.iot.connect.startup

import app.auth.AuthManager
import app.route.UserRoute
import com.dratanex.care.repo.startup.StorageInitializer
import com.dratanex.iot.connect.base.CrashRestartHandler
import com.dratanex.iot.connect.ui.SplashActivity
import com.rousetime.android_startup.provider.StartupProvider
import com.tencent.mmkv.MMKV
import navigation.MessageDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import prefs.AppSettings

/** The program's start as the manifest declares it: the startup provider and its initializers. */
@RunWith(RobolectricTestRunner::class)
class StartupTest {

    @Before
    fun start() {
        // Robolectric creates the manifest's Application but installs no content provider itself.
        stopKoin() // a Koin left by an earlier test class would keep that test's stores
        // StorageInitializer runs off the main thread; an initializer that reads a setting first
        // would otherwise open the store under an earlier test's folder.
        StorageInitializer().initStorage(RuntimeEnvironment.getApplication())
        Robolectric.setupContentProvider(StartupProvider::class.java)
    }

    @After
    fun tearDown() {
        stopKoin()
        // The next test starts with no key-value storage set up, as a new process does.
        MMKV::class.java.getDeclaredField("rootDir").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun firstRunConsentIsSavedAndLoginRouteIsOpened() {
        val settings = GlobalContext.get().get<AppSettings>()
        val authManager = GlobalContext.get().get<AuthManager>()
        // First run: neither consent nor a signed-in user, so the start shows the terms dialog.
        assertFalse(authManager.isUserLogin)
        assertFalse(settings.isAgreed)

        // What the first-run terms dialog does on "agree".
        settings.isAgreed = true
        MessageDispatcher.dispatch<Unit>(UserRoute.Login)

        assertTrue(settings.isAgreed)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("com.dratanex.iot.connect.ui.user.LoginActivity", intent.component?.className)
    }

    @Test
    fun settingsSurviveARestartOfTheApp() {
        GlobalContext.get().get<AppSettings>().currentLanguage = "pt"
        GlobalContext.get().get<AppSettings>().isAgreed = true

        // A new process: nothing in memory (no Koin, no open stores), the same files on disk.
        stopKoin()
        (MMKV::class.java.getDeclaredField("instances").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        Robolectric.setupContentProvider(StartupProvider::class.java)

        val settings = GlobalContext.get().get<AppSettings>()
        assertTrue(settings.isAgreed)
        assertEquals("pt", settings.currentLanguage)
        // Tests share one JVM: leave a first run for the next one.
        settings.isAgreed = false
        settings.currentLanguage = ""
    }

    @Test
    fun crashHandlerIsInstalledToRestartAtTheSplash() {
        // CrashHandlerInitializer (after AppContext and Router): an uncaught exception restarts the
        // app at its launcher. Its crash path ends the process, so only the handler is checked here.
        val handler = Thread.getDefaultUncaughtExceptionHandler() as CrashRestartHandler
        assertEquals(SplashActivity::class.java.name, handler.restartIntent.component?.className)
        assertEquals(RuntimeEnvironment.getApplication(), handler.app)
    }
}
