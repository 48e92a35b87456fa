/*
 * Drives registration and login through RegisterActivity and LoginActivity against a
 * BackendStandIn server. Each verification code comes from the server's lastCode. register fills
 * the form, sends the code and accepts the terms, then checks that MainActivity starts with
 * FLAG_ACTIVITY_CLEAR_TASK. login builds a fresh LoginActivity, sets the terms box and lets the
 * caller fill it, then submits and waits for it to finish or show an error. Other tests reset a
 * password through ForgotPasswordViewModel, switch environment from the login sheet, and end a
 * session by refusing its refresh token.
 */
package com.dratanex.iot.connect.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.lifecycle.SavedStateHandle
import app.auth.AuthManager
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.viewModel.ForgotPasswordViewModel
import com.dratanex.network.client.ApiClient
import com.dratanex.network.standin.BackendStandIn
import com.rousetime.android_startup.provider.StartupProvider
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Through the screens: registration, login by code and by password, the error
 * paths, forgotten password, and a session that ends returning to login. The selected
 * environment's appUrl points the app at the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private lateinit var server: BackendStandIn
    private val email = "ann@example.com"

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(StartupProvider::class.java)
        server = BackendStandIn.start()
        server.selectAsEnvironment()
    }

    /**
     * Server and Koin are stopped after each test, so the next test starts with a new backend and
     * container.
     */
    @After
    fun tearDown() {
        server.stop()
        stopKoin()
    }

    /**
     * Up to 250 rounds of draining the main looper and sleeping 20 ms. With the default until it
     * never returns early, so settle() always takes the full 5 s or so.
     */
    private fun settle(until: () -> Boolean = { false }) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(20)
        }
    }

    /**
     * account defaults to the email; the CN test passes a phone number. The register code is read
     * once the send request has reached the server.
     */
    private fun register(password: String, account: String = email) {
        val screen = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        screen.binding.accountInput.setText(account)
        screen.binding.sendCodeText.performClick()
        settle { server.lastCode("register", account) != null }
        screen.binding.verificationCodeInput.setText(server.lastCode("register", account))
        screen.binding.passwordInput.setText(password)
        // The terms are checked directly, so submitting does not stop for the agreement dialog.
        screen.binding.termsView.termsChecked = true
        screen.binding.termsView.findViewById<View>(R.id.action_button)!!.performClick()
        settle { screen.isFinishing }
        val main = nextStarted()!!
        assertEquals("com.dratanex.iot.connect.ui.MainActivity", main.component?.className)
        // The main screen clears the task: the login screen under registration does not stay.
        assertTrue(main.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    /**
     * nextStartedActivity removes the intent from the queue, so each call returns the next one or
     * null.
     */
    private fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /**
     * agreed false takes the agreement dialog path. The final wait ends on either success, when
     * the screen finishes, or failure, when errorText fills, so callers check which.
     */
    private fun login(agreed: Boolean = true, fill: (LoginActivity) -> Unit): LoginActivity {
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        screen.binding.termsView.termsChecked = agreed
        fill(screen)
        screen.binding.termsView.findViewById<View>(R.id.action_button)!!.performClick()
        if (!agreed) {
            // Without the agreement the action asks for it first; agreeing signs in.
            settle { ShadowDialog.getLatestDialog()?.isShowing == true }
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.positive_button)!!.performClick()
        }
        settle { screen.isFinishing || screen.binding.errorText.text.isNotEmpty() }
        return screen
    }

    @Test
    fun registerThenLoginByCodeAndByPassword() {
        register("secret1")
        val auth = GlobalContext.get().get<AuthManager>()
        assertTrue(auth.isUserLogin)

        // The code is sent before it is typed, so the server must have issued a login code for
        // this email.
        val byCode = login { s ->
            s.binding.accountInput.setText(email)
            s.binding.sendCodeText.performClick()
            settle { server.lastCode("login", email) != null }
            s.binding.verificationCodeInput.setText(server.lastCode("login", email))
        }
        assertTrue(byCode.isFinishing)
        assertEquals("com.dratanex.iot.connect.ui.MainActivity", nextStarted()?.component?.className)
        assertEquals(email, auth.account)

        val byPassword = login(agreed = false) { s ->
            s.binding.passwordTab.performClick()
            s.binding.accountInput.setText(email)
            s.binding.passwordInput.setText("secret1")
        }
        assertTrue(byPassword.isFinishing)
        // The stored session is the one the server issued last: it answers the user-info call.
        assertTrue(runBlocking { ApiClient.getUserApi().getUserInfo() }.isSuccess)
    }

    @Test
    fun wrongCodeEmptyFieldAndWrongPasswordShowTheirMessages() {
        register("secret1")
        // No login code was sent, so 000000 matches nothing on the server, and the message shows
        // in errorText and as a toast.
        val wrongCode = login { s ->
            s.binding.accountInput.setText(email)
            s.binding.verificationCodeInput.setText("000000")
        }
        assertFalse(wrongCode.isFinishing)
        assertEquals("The verification code is incorrect", wrongCode.binding.errorText.text.toString())
        assertEquals("The verification code is incorrect", ShadowToast.getTextOfLatestToast())

        // A code with no account stops at the empty-account check.
        val empty = login { s -> s.binding.verificationCodeInput.setText("123456") }
        assertEquals("Please enter your phone number or email", empty.binding.errorText.text.toString())

        val wrongPassword = login { s ->
            s.binding.passwordTab.performClick()
            s.binding.accountInput.setText(email)
            s.binding.passwordInput.setText("nope")
        }
        assertEquals("The account or password is incorrect", wrongPassword.binding.errorText.text.toString())
        // The password tab hides the code row.
        assertEquals(View.GONE, wrongPassword.binding.codeRow.visibility)
    }

    @Test
    fun forgottenPasswordIsResetThenUsedToLogin() {
        // A CN environment: the account is a phone number and the mobile endpoints are used.
        server.selectAsEnvironment("CN")
        val phone = "13800000000"
        register("secret1", phone)
        // The view model is built directly with an empty SavedStateHandle instead of going through
        // the forgot-password screen.
        val forgot = ForgotPasswordViewModel(SavedStateHandle())
        forgot.findPwdSendMobileEmailCode("CN", phone)
        settle { server.lastCode("findPwd", phone) != null }
        forgot.findPasswordMobileEmail("CN", phone, server.lastCode("findPwd", phone)!!, "secret2")
        // Waits for the reset request to reach the server; settle() then runs its full 5 s so the
        // response is handled before logging in.
        settle { server.requests.any { it.path.endsWith("mobileFindPassword") } }
        settle()
        val screen = login { s ->
            s.binding.passwordTab.performClick()
            s.binding.accountInput.setText(phone)
            s.binding.passwordInput.setText("secret2")
        }
        assertTrue(screen.isFinishing)
        // The session's device list is fetched right after the login, so the login is the last user call.
        assertTrue(server.requests.last { "/variety/" !in it.path }.path.endsWith("mobilePasswordLogin"))
    }

    @Test
    fun loginEnvironmentSheetSwitchesTheServer() {
        // The stand-in's country list offers one environment, "Local" (CN); the selected one is "Local server" (US).
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val envs = GlobalContext.get().get<com.dratanex.care.domain.repo.EnvRepository>()
        // The environment list fills asynchronously; the sheet opens only after it lists CN.
        settle { envs.envList.value.any { it.countryId == "CN" } }
        screen.binding.envText.performClick()
        settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Finds the row by its exact text, two spaces included, anywhere in the dialog's view
        // tree.
        val row = ShadowDialog.getLatestDialog().window!!.decorView.let { find(it) { v -> v is android.widget.TextView && v.text.toString() == "Local  (CN)" } }!!
        // Climbs from the text view through its parents and stops at the first whose performClick
        // runs a listener, the clickable row.
        generateSequence(row) { it.parent as? View }.any { it.performClick() }
        settle { envs.select.value?.countryId == "CN" }
        assertEquals("Server: Local", screen.binding.envText.text.toString())
        assertEquals("CN", screen.countryCode)
    }

    /**
     * Depth-first: returns v if it matches, else the first match among its children in order, or
     * null.
     */
    private fun find(v: View, match: (View) -> Boolean): View? =
        if (match(v)) v else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), match) } }

    @Test
    fun endedSessionReturnsToLoginWithItsMessage() {
        // The access token expires at once and the refresh token is refused: the session is over.
        server.accessTtlMs = 0
        register("secret1")
        // The sign-up's own follow-up requests end first: a refresh of theirs would replace the refused token.
        var seen = -1
        // Sleeps 500 ms at a time until two reads of the request count agree.
        while (seen != server.requests.size) { seen = server.requests.size; Thread.sleep(500) }
        val auth = GlobalContext.get().get<AuthManager>()
        // Keeps the current access token and stores rt-refused as the refresh token.
        auth.updateToken(auth.token!!, "rt-refused")
        // The client is configured again with the server's baseUrl before the direct call.
        com.dratanex.network.client.ApiClientInitializer.configure("US", "en", server.baseUrl)
        Thread.sleep(5)
        // The failed call ends the session, which starts LoginActivity; that intent is checked
        // next.
        assertFalse(runBlocking { ApiClient.getUserApi().getUserInfo() }.isSuccess)
        val intent = nextStarted()!!
        assertEquals(LoginActivity::class.java.name, intent.component?.className)
        val screen = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        settle()
        // The login screen built from that intent shows the session-expired toast and stays open.
        assertEquals("Your session has expired, please sign in again", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
    }
}
