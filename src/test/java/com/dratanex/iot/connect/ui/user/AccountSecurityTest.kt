/*
 * Exercises the change-password, forgot-password and delete-account screens, and the logout path,
 * against a BackendStandIn server selected as the environment in setUp. Most tests sign up a user
 * with the shared signUp helper and open the screen by its route. They then type in the code the
 * server last issued for that action, read with lastCode. The UStateInputView helpers reach the
 * widget's private errorText and rightText views by reflection, so validation messages and the
 * send-code countdown can be read.
 */
package com.dratanex.iot.connect.ui.user

import android.app.Activity
import android.widget.TextView
import app.auth.AuthManager
import app.route.UserRoute
import com.dratanex.care.settle
import com.dratanex.care.signUp
import com.dratanex.care.repo.impl.UserRepositoryImpl
import com.dratanex.iot.connect.R
import com.dratanex.network.client.ApiClient
import com.dratanex.network.client.ApiClientInitializer
import com.dratanex.network.client.ApiException
import com.dratanex.network.standin.BackendStandIn
import com.dratanex.uikit.dialog.LoadingDialog
import com.dratanex.uikit.widget.UStateInputView
import com.rousetime.android_startup.provider.StartupProvider
import navigation.MessageDispatcher
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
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

/**
 * Change password, forgot password, delete the account; each opened by its route.
 * The session's user repository logs out, then the app's data is cleared.
 */
@RunWith(RobolectricTestRunner::class)
class AccountSecurityTest {
    private lateinit var server: BackendStandIn
    private val email = "ann@example.com"
    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(StartupProvider::class.java)
        server = BackendStandIn.start().apply { selectAsEnvironment() }
    }

    /**
     * Server and Koin are stopped after each test, so no test sees another's users, codes or
     * session.
     */
    @After
    fun tearDown() {
        server.stop()
        stopKoin()
    }

    /**
     * extras fills the route's Bundle; the started intent is checked against cls before the
     * activity is built from it and set up.
     */
    private fun <T : Activity> open(route: app.ui.base.Typed, cls: Class<T>, extras: android.os.Bundle.() -> Unit = {}): T {
        MessageDispatcher.dispatch<Unit>(route, extras)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Reads a private TextView field by name; a renamed field throws NoSuchFieldException and a
     * field of another type fails the cast.
     */
    private fun UStateInputView.field(name: String) =
        UStateInputView::class.java.getDeclaredField(name).apply { isAccessible = true }.get(this) as TextView
    private fun UStateInputView.error() = field("errorText").text.toString()
    private fun UStateInputView.right() = field("rightText")

    @Test
    fun changePasswordSendsCodeCountsDownAndUpdatesToken() {
        signUp(server, email)
        val auth = GlobalContext.get().get<AuthManager>()
        val oldToken = auth.token
        val screen = open(UserRoute.UserChangePasswordRoute.instance, ChangePasswordActivity::class.java)
        val b = screen.getSubBinding()
        // An empty form is submitted first, and both fields must show their own message.
        b.btnCompleteReset.performClick()
        assertEquals(app.getString(R.string.str100000000000281), b.inputPassword.error())
        assertEquals(app.getString(R.string.str100000000000038), b.inputCode.error())
        // A two-character password must give a different message from the empty one.
        b.inputPassword.setText("ab")
        b.btnCompleteReset.performClick()
        assertEquals(app.getString(R.string.str100000000000131), b.inputPassword.error())

        // The right text of the code field is the send button: after the request it counts down
        // from 60s and stays disabled.
        b.inputCode.right().performClick()
        settle { b.inputCode.right().text.endsWith("s") }
        assertEquals("60s", b.inputCode.right().text.toString())
        assertFalse(b.inputCode.right().isEnabled)
        // The code the server issued for updatePwd to this email.
        b.inputCode.setText(server.lastCode("updatePwd", email))
        b.inputPassword.setText("newpass1")
        b.btnCompleteReset.performClick()
        settle { screen.isFinishing }
        assertTrue(screen.isFinishing)
        // A successful change must leave AuthManager holding a token other than the one from
        // sign-up.
        assertNotEquals(oldToken, auth.token)
    }

    @Test
    fun forgotPasswordChecksEmailOrCnPhoneThenResets() {
        signUp(server, email)
        val screen = open(UserRoute.UserForgetPasswordRoute.instance, ForgotPasswordActivity::class.java)
        val b = screen.getSubBinding()
        b.inputCode.right().performClick()
        assertEquals(app.getString(R.string.str100000000000269), b.inputUser.error())
        // Outside CN a user entry that is not an email is refused; with countryCode CN a
        // five-digit number is refused with another message.
        b.inputUser.setText("ann-at-example")
        b.inputCode.right().performClick()
        assertEquals(app.getString(R.string.str199999999200019), b.inputUser.error())
        screen.countryCode = "CN"
        b.inputUser.setText("12345")
        b.inputCode.right().performClick()
        assertEquals(app.getString(R.string.str100000000000132), b.inputUser.error())

        screen.countryCode = "US"
        b.inputUser.setText(email)
        b.inputCode.right().performClick()
        settle { b.inputCode.right().text.endsWith("s") }
        // Checked after the countdown starts, so a LoadingDialog left open fails here.
        assertTrue("no loading card left", screen.supportFragmentManager.fragments.none { it is LoadingDialog })
        b.inputCode.setText(server.lastCode("findPwd", email))
        b.inputPassword.setText("newpass2")
        b.btnCompleteReset.performClick()
        settle { screen.isFinishing }
        assertTrue(screen.isFinishing)
    }

    @Test
    fun logoutEndsServerSessionThenClearAppData() = runBlocking {
        signUp(server, email)
        // The client is pointed at the server before the API is called directly, outside any
        // screen.
        ApiClientInitializer.configure("US", "en", server.baseUrl)
        val auth = GlobalContext.get().get<AuthManager>()
        assertTrue(GlobalContext.get().get<UserRepositoryImpl>().logout().isSuccess)
        assertFalse(auth.isLoggedIn)
        // The old session must be refused with the server's NOT_SIGNED_IN code; a failure of
        // another type fails the cast.
        val refused = ApiClient.getUserApi().getUserInfo().exceptionOrNull() as ApiException
        assertEquals(BackendStandIn.NOT_SIGNED_IN, refused.code)
        // Data is cleared only after the logout; userId is then null or empty.
        auth.clearAppData()
        assertNull(auth.userId?.takeIf { it.isNotEmpty() })
    }

    @Test
    fun deleteAccountNeedsSixDigitCodeThenClearsDataAndReturnsToLogin() {
        signUp(server, email)
        // The screen reads pageType from the route's bundle; this test passes that string
        // resource.
        val screen = open(UserRoute.UserCancelWithdrawRoute.instance, CancelWithdrawActivity::class.java) {
            putString("pageType", app.getString(R.string.str100000000000137))
        }
        val binding = screen.getSubBinding()
        // The first click only reveals the code field.
        binding.btnCancelAccount.performClick()
        assertTrue(binding.inputCode.isShown)
        binding.inputCode.right().performClick()
        settle { server.lastCode("destroy", email) != null }
        // Three digits leave the delete button disabled; the six-digit code from the server
        // enables it.
        binding.inputCode.setText("123")
        assertFalse(binding.btnCancelAccount.isEnabled)
        binding.inputCode.setText(server.lastCode("destroy", email))
        assertTrue(binding.btnCancelAccount.isEnabled)
        binding.btnCancelAccount.performClick()
        settle { screen.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
        assertFalse(GlobalContext.get().get<AuthManager>().isLoggedIn)
        // After the deletion no destroy code is left pending on the server.
        assertNull(server.lastCode("destroy", email))
    }
}
