/*
 * Exercises ApiClient's user API, configured for CN and zh, against a BackendStandIn server that
 * records each request's path, headers, decrypted body and encrypted flag. The first test
 * registers through the encrypted endpoints, signs in through AuthManager with a 300 ms
 * access-token lifetime, waits for the session's own traffic to stop, and expects the expired
 * token to cause a refreshToken call followed by a retry with the new token. The second test
 * expects server error codes to come back as ApiException failures.
 */
package com.dratanex.network.client

import app.auth.AuthManager
import com.dratanex.network.standin.BackendStandIn
import com.rousetime.android_startup.provider.StartupProvider
import env.CountryInfo2
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The HTTP client, as the app configures it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    private lateinit var server: BackendStandIn

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(StartupProvider::class.java)
        server = BackendStandIn.start()
        // With language zh the client sends the language header zh-Hans, as asserted below.
        ApiClientInitializer.configure("CN", "zh", server.baseUrl)
    }

    @After
    fun tearDown() {
        server.stop()
        stopKoin()
    }

    @Test
    fun encryptedRegisterThenExpiredTokenIsRefreshedOnceAndRetried() = runBlocking {
        val api = ApiClient.getUserApi()
        assertTrue(api.registerSendEmailCode(mutableMapOf("email" to "a@example.com")).isSuccess)
        val send = server.requests.last()
        // Headers from HeaderInterceptor; the body reached the server RSA-encrypted and decrypts to what was sent.
        assertEquals("android", send.headers["x-dratanex-app-system"])
        assertEquals("zh-Hans", send.headers["language"])
        assertTrue(send.headers.containsKey("x-dratanex-app-version"))
        assertTrue(send.encrypted)
        assertEquals("{\"email\":\"a@example.com\"}", send.body)

        // Tokens issued from now on expire after 300 ms, so the token from this registration has
        // expired by the time getUserInfo runs.
        server.accessTtlMs = 300
        val code = server.lastCode("register", "a@example.com")!!
        val user = api.emailRegister(mutableMapOf("email" to "a@example.com", "emailCode" to code, "password" to "pw1", "countryCode" to "CN")).getOrThrow()
        val auth = GlobalContext.get().get<AuthManager>()
        // Signs in with an environment whose appUrl is the server's base URL.
        auth.login(Env(server.baseUrl), user.getToken(), user.getRefreshToken(), user.getUserInfo())
        ApiClientInitializer.configure("CN", "zh", server.baseUrl)
        // The signed-in session's own first requests (its device list) end first, so getUserInfo
        // is the one that meets the expired token.
        var seen = -1
        // Polls every 500 ms until the request count stops growing, then waits 400 ms more. The
        // 300 ms token has then expired and no session request can land among the last three.
        while (seen != server.requests.size) { seen = server.requests.size; Thread.sleep(500) }
        Thread.sleep(400)

        val info = api.getUserInfo()
        assertTrue(info.isSuccess)
        // The last path segment of each of the last three requests, compared in order below.
        val calls = server.requests.map { it.path.substringAfterLast('/') }.takeLast(3)
        assertEquals(listOf("getUserInfo", "refreshToken", "getUserInfo"), calls)
        assertNotEquals(user.getToken(), auth.token)
        // The retried request's authorization header is exactly the new token.
        assertEquals(auth.token, server.requests.last().headers["authorization"])
    }

    @Test
    fun wrongCodeAndRefusedRefreshAreErrors() = runBlocking {
        val api = ApiClient.getUserApi()
        // A code the server never issued, so registration fails with CODE_WRONG.
        val wrong = api.emailRegister(mutableMapOf("email" to "b@example.com", "emailCode" to "000000", "password" to "pw"))
        assertEquals(BackendStandIn.CODE_WRONG, (wrong.exceptionOrNull() as ApiException).code)
        // A refresh token the server does not know is refused with REFRESH_INVALID.
        val refused = api.refreshToken("rt-unknown")
        assertEquals(BackendStandIn.REFRESH_INVALID, (refused.exceptionOrNull() as ApiException).code)
    }

    /**
     * Minimal CountryInfo2 whose appUrl points login at the server.
     */
    private class Env(override val appUrl: String) : CountryInfo2 {
        override val countryEn = "Local"
        override val country = "Local"
        override val countryId = "CN"
        override val serverNodeCode: String? = null
    }
}
