/*
 * Launches SplashActivity through the package's launch Intent after the startup provider has run
 * its initializers, and follows three start paths: first run with agree, first run with cancel,
 * and a start while signed in. The splash animation loads off the main thread, so
 * launchUntilDialog and the signed-in test alternate real sleeps with virtual looper time until a
 * dialog or the next activity appears. tearDown stops Koin, so the next test's provider starts a
 * new one.
 */
package com.dratanex.iot.connect.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import app.auth.AuthManager
import com.dratanex.care.domain.model.EnvData
import com.dratanex.care.domain.model.impl.UserInfo
import com.dratanex.iot.connect.R
import com.rousetime.android_startup.provider.StartupProvider
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import prefs.AppSettings

/**
 * The manifest's launcher plays its splash, then on first run shows the terms dialog;
 * agree saves consent and opens the login route, cancel closes the splash; signed in, it opens main.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SplashActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        // As Android does before the first activity: the manifest's provider runs the initializers.
        Robolectric.setupContentProvider(StartupProvider::class.java)
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /** Launches the manifest's launcher and idles the main looper until the splash animation has ended. */
    private fun launchUntilDialog(): Pair<Activity, Dialog> {
        // Confirms that the manifest still makes SplashActivity the launcher before launching it.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, intent.component?.className)
        val activity = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        // Lottie loads the composition on a background thread and posts it back.
        repeat(200) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The return leaves the whole function at the first showing dialog, because repeat and
            // let are inline.
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { return activity to it }
        }
        throw AssertionError("no dialog after the splash animation")
    }

    /**
     * Five steps of 100 ms (500 ms of looper time) let a button's click finish its work and start
     * the next activity.
     */
    private fun idle() = repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

    @Test
    fun firstRunShowsTermsAndAgreeSavesConsentAndOpensLogin() {
        val settings = GlobalContext.get().get<AppSettings>()
        assertFalse(settings.isAgreed)
        val (activity, dialog) = launchUntilDialog()

        assertEquals(activity.getString(R.string.str100000000000237), dialog.findViewById<TextView>(R.id.title_text)!!.text.toString())
        val content = dialog.findViewById<TextView>(R.id.text_view)!!
        // The terms text must hold exactly two links; the first one is checked below.
        val spans = (content.text as Spanned).getSpans(0, content.text.length, ClickableSpan::class.java)
        assertEquals(2, spans.size)
        // The terms link opens the user web page with type 1.
        spans[0].onClick(content)
        val web = shadowOf(app).nextStartedActivity
        assertEquals("com.dratanex.iot.connect.ui.user.UserWebViewActivity", web.component?.className)
        assertEquals(1, web.getIntExtra("type", 0))

        dialog.findViewById<TextView>(R.id.positive_button)!!.performClick()
        idle()

        assertTrue(settings.isAgreed)
        val login: Intent = shadowOf(app).nextStartedActivity
        assertEquals("com.dratanex.iot.connect.ui.user.LoginActivity", login.component?.className)
        // After agree the splash is finishing as well as having saved consent.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cancelClosesTheSplashWithoutConsent() {
        val (activity, dialog) = launchUntilDialog()

        dialog.findViewById<TextView>(R.id.negative_button)!!.performClick()
        idle()

        assertTrue(activity.isFinishing)
        assertFalse(GlobalContext.get().get<AppSettings>().isAgreed)
        // Cancel starts no activity at all.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun signedInStartOpensMain() {
        val auth = GlobalContext.get().get<AuthManager>()
        // Signing in through AuthManager before launch makes the splash take its signed-in path.
        runBlocking { auth.login(EnvData(country = "Local", appUrl = "http://127.0.0.1:9", countryId = "US"), "token", "refresh", UserInfo(userId = "u1", account = "ann@example.com")) }
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        var main: Intent? = null
        repeat(200) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Keeps the first started Intent, so later rounds cannot overwrite it with null.
            main = main ?: shadowOf(app).nextStartedActivity
            if (main != null && activity.isFinishing) return@repeat
        }
        assertEquals("com.dratanex.iot.connect.ui.MainActivity", main?.component?.className)
        // The default true makes a missing extra fail, so main must be started with
        // isNavInitialized set to false.
        assertFalse(main!!.getBooleanExtra("isNavInitialized", true))
        assertTrue(activity.isFinishing)
        // No terms dialog is shown on the signed-in path.
        assertNull(ShadowDialog.getLatestDialog())
    }
}
