/*
 * Uploads files through FileUploadRepository against a BackendStandIn server. A session is created
 * first by signing up through the register screen. signUp fills the register form, waits for the
 * server to record a code, submits, and waits for the screen to finish; settle drives the main
 * looper between these checks. The test compares the stored bytes with the local file and counts
 * PUT requests to tell a single upload from a chunked one.
 */
package com.dratanex.care

import android.view.View
import com.dratanex.iot.connect.R
import android.os.Looper
import com.dratanex.care.domain.model.file.FileUploadBiz
import com.dratanex.care.domain.repo.FileUploadRepository
import com.dratanex.iot.connect.ui.user.RegisterActivity
import com.dratanex.network.client.ApiClientInitializer
import com.dratanex.network.standin.BackendStandIn
import com.rousetime.android_startup.provider.StartupProvider
import java.io.File
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The session's file upload, one request or in parts, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class FileUploadRepositoryTest {
    private lateinit var server: BackendStandIn

    @After
    fun tearDown() {
        server.stop()
        stopKoin()
    }

    @Test
    fun uploadsSingleAndMultipart() {
        // Sets up the startup content provider, which runs the app's startup initialisers; the
        // Koin graph read below relies on them.
        Robolectric.setupContentProvider(StartupProvider::class.java)
        server = BackendStandIn.start().apply { selectAsEnvironment() }
        signUp(server, "ann@example.com")
        // Each screen's refreshCountryConfig configures the client with the session's token.
        ApiClientInitializer.configure("US", "en", server.baseUrl)
        val repo = GlobalContext.get().get<FileUploadRepository>()
        val dir = RuntimeEnvironment.getApplication().cacheDir

        val small = File(dir, "avatar.png").apply { writeBytes(Random.nextBytes(600)) }
        val single = runBlocking { repo.upload(small.path, FileUploadBiz.AppAvatar) }.getOrThrow()
        // The 600-byte file goes up as one PUT, under a key that starts with files/10/.
        assertTrue(single.fileKey.startsWith("files/10/"))
        assertArrayEquals(small.readBytes(), server.storedFiles[single.fileKey])
        assertEquals(1, server.requests.count { it.method == "PUT" })

        // With 1000-byte chunks, 2500 bytes split into 3 parts. Together with the earlier single
        // PUT, that makes 4 PUTs in the request log.
        server.uploadChunkSize = 1000
        val big = File(dir, "logs.zip").apply { writeBytes(Random.nextBytes(2500)) }
        val parts = runBlocking { repo.upload(big.path, FileUploadBiz.AppLog) }.getOrThrow()
        assertArrayEquals(big.readBytes(), server.storedFiles[parts.fileKey])
        assertEquals(4, server.requests.count { it.method == "PUT" })
        // A path with no file behind it yields a failed Result instead of a thrown exception.
        assertTrue(runBlocking { repo.upload(File(dir, "gone.png").path, FileUploadBiz.AppAvatar) }.isFailure)
    }
}

/** Registers [account] through the register screen, which signs in and opens the session scope. */
fun signUp(server: BackendStandIn, account: String, password: String = "secret1") {
    val screen = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
    screen.binding.accountInput.setText(account)
    screen.binding.sendCodeText.performClick()
    // The code is sent in the background, so the form waits until the server has recorded it.
    settle { server.lastCode("register", account) != null }
    screen.binding.verificationCodeInput.setText(server.lastCode("register", account))
    screen.binding.passwordInput.setText(password)
    screen.binding.termsView.termsChecked = true
    // The terms box is checked first, and the submit button is found inside the terms view by its
    // action_button id.
    screen.binding.termsView.findViewById<View>(R.id.action_button)!!.performClick()
    settle { screen.isFinishing }
}

/** Runs the main looper (and lets background work go on) until [until] holds, at most ~5 s. */
fun settle(until: () -> Boolean = { false }) {
    // 250 rounds with 20 ms sleeps give the ~5 s limit. settle returns early once until holds, and
    // returns quietly if it never does, which leaves the failure to the caller's assertions.
    repeat(250) {
        shadowOf(Looper.getMainLooper()).idle()
        if (until()) return
        Thread.sleep(20)
    }
}
