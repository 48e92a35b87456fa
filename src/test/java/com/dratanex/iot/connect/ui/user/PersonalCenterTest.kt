/*
 * Runs the personal center screen against a BackendStandIn server, with a user signed up in setUp.
 * Native graphics lets real bitmaps be encoded and decoded. setUp clears the activities sign-up
 * started, so open reads only the intent from the personal center route. The avatar test hands the
 * album and crop results back to the screen through the activity shadow, then waits for the file
 * in storedFiles and the new pic in the session. The nickname test switches the server's
 * mergeState between taps.
 */
package com.dratanex.iot.connect.ui.user

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.ViewGroup
import android.widget.TextView
import app.auth.AuthManager
import app.route.UserRoute
import com.dratanex.care.domain.repo.AppSyncRepository
import com.dratanex.care.settle
import com.dratanex.care.signUp
import com.dratanex.iot.connect.R
import com.dratanex.network.standin.BackendStandIn
import com.dratanex.uikit.dialog.UInputDialog
import com.dratanex.uikit.widget.UStateInputView
import com.rousetime.android_startup.provider.StartupProvider
import com.yalantis.ucrop.UCropActivity
import kotlinx.coroutines.runBlocking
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The personal center (the Mine tab's header route) changes the avatar (album ->
 * 1:1 crop -> upload -> profile -> shown) and the nickname, asks for the account merge first when
 * one is due, and signs out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PersonalCenterTest {
    private lateinit var server: BackendStandIn
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, because Koin is stopped after each test and the AuthManager must be looked up
     * again.
     */
    private val auth get() = GlobalContext.get().get<AuthManager>()

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(StartupProvider::class.java)
        server = BackendStandIn.start().apply { selectAsEnvironment() }
        signUp(server, "ann@example.com")
        // Sign-up starts activities of its own; clearing them keeps open from reading a leftover
        // intent.
        shadowOf(app).clearNextStartedActivities()
    }

    @After
    fun tearDown() {
        server.stop()
        stopKoin()
    }

    private fun open(): PersonalCenterActivityNew {
        MessageDispatcher.dispatch<Unit>(UserRoute.UserPersonalCenterRoute.instance)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PersonalCenterActivityNew::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(PersonalCenterActivityNew::class.java, intent).setup().get()
    }

    @Test
    fun avatarFromAlbumIsCroppedUploadedAndShown() {
        val screen = open()
        screen.getSubBinding().itemAccountHeadContainer.performClick()
        settle { ShadowDialog.getLatestDialog() is BottomCommonListDialog }
        // The second child of the sheet's content view is the row this test uses to open the
        // album.
        val rows = (ShadowDialog.getLatestDialog().requireViewById<ViewGroup>(android.R.id.content)).getChildAt(0) as ViewGroup
        rows.getChildAt(1).performClick()
        // The album returns a 300 x 200 picture; the crop screen makes it 1:1 at most 172 px.
        val picked = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picked.intent.action)
        val photo = File(app.cacheDir, "photo.png").apply {
            // A 300 x 200 PNG in the cache dir serves as the album result.
            outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        shadowOf(screen).receiveResult(picked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val crop = shadowOf(screen).nextStartedActivityForResult.intent
        // The crop activity really runs, so the result code and intent handed back come from
        // UCropActivity itself.
        val cropScreen = Robolectric.buildActivity(UCropActivity::class.java, crop).setup().get()
        shadowOf(screen).receiveResult(crop, shadowOf(cropScreen).resultCode, shadowOf(cropScreen).resultIntent)

        // Waits for both the upload under files/10/ and the session's new pic, since the profile
        // update follows the upload.
        settle { server.storedFiles.keys.any { it.startsWith("files/10/") } && auth.session.value?.userInfo?.pic?.isNotEmpty() == true }
        val key = server.storedFiles.keys.single { it.startsWith("files/10/") }
        val uploaded = server.storedFiles.getValue(key).let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // The 300 x 200 picture cut to 1:1 is 200 x 200, then limited to 172, so both sides are
        // 172.
        assertEquals(172, uploaded.width)
        assertEquals(172, uploaded.height)
        // The session's pic is the server's storage address for the uploaded key.
        assertEquals("${server.baseUrl}/storage/$key", auth.session.value?.userInfo?.pic)
        // The header loads the new avatar from its address.
        settle { server.requests.any { it.method == "GET" && it.path == "/storage/$key" } }
        assertTrue(server.requests.any { it.method == "GET" && it.path == "/storage/$key" })
    }

    @Test
    fun nicknameIsAskedForTheMergeFirstThenChanged() {
        runBlocking { GlobalContext.get().get<AppSyncRepository>().syncEnvInfo().getOrThrow() }
        // With merging enabled and unifiedStatus N, tapping the name must open
        // AccountMergeWebActivity instead of the input dialog.
        server.mergeState = mapOf("enabled" to true, "unifiedStatus" to "N", "forceMerge" to false)
        val screen = open()
        val name = screen.getSubBinding().itemUserName
        name.performClick()
        settle { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(AccountMergeWebActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        // With unifiedStatus Y and merging disabled, the same tap opens the nickname dialog.
        server.mergeState = mapOf("enabled" to false, "unifiedStatus" to "Y", "forceMerge" to false)
        name.performClick()
        // The uikit dialogs are shown under a ghost fragment.
        fun input() = screen.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.firstOrNull { it is UInputDialog }
        settle { input() != null }
        val dialog = input() as UInputDialog
        dialog.binding.bodyContainer.requireViewById<UStateInputView>(R.id.state_input).setText("Ann B")
        settle()
        dialog.binding.positiveButton.performClick()
        // The row's right text updates only after the server accepts the nickname.
        settle { name.getRightText() == "Ann B" }
        assertEquals("Ann B", name.getRightText())
        assertEquals("Ann B", auth.session.value?.userInfo?.nickName)
    }

    @Test
    fun signOutEndsTheSessionAndOpensSignIn() {
        val screen = open()
        screen.getBinding().btnBottom.performClick()
        // Confirms the sign-out in the latest dialog.
        ShadowDialog.getLatestDialog().requireViewById<TextView>(R.id.btn_positive).performClick()
        settle { shadowOf(app).peekNextStartedActivity() != null }
        assertFalse(auth.isUserLogin)
        // The logout must reach the server, not only end the local session.
        assertTrue(server.requests.any { it.path == "/app/v1/user/login/logout" })
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }
}
