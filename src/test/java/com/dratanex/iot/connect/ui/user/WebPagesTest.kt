package com.dratanex.iot.connect.ui.user

import android.content.Intent
import android.os.Looper
import app.auth.AuthManager
import com.dratanex.care.domain.repo.AppSyncRepository
import com.dratanex.network.client.ApiClient
import com.dratanex.network.client.ApiClientInitializer
import com.dratanex.network.standin.BackendStandIn
import com.rousetime.android_startup.provider.StartupProvider
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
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

/**
 * Issue 4 job 6: the web pages load their URLs through the allow-list, and the merge page's JS
 * bridge answers the page the way its script calls it (window.AndroidBridge.postMessage).
 */
@RunWith(RobolectricTestRunner::class)
class WebPagesTest {
    private lateinit var server: BackendStandIn
    private val app get() = RuntimeEnvironment.getApplication()
    private val pages = BackendStandIn.WEB_PAGES

    /** A new process's key-value storage: none set up (the stand-in keeps its root across tests). */
    private fun freshStorage() = MMKV::class.java.getDeclaredField("rootDir").apply { isAccessible = true }.set(null, null)

    @Before
    fun setUp() {
        freshStorage()
        Robolectric.setupContentProvider(StartupProvider::class.java)
        server = BackendStandIn.start()
        server.selectAsEnvironment()
        listOf("privacy_policy", "user_agreement", "personal_information_collection_list", "personal_information_sharing_list")
            .forEach { server.policyVersions[it] = 1 }
        ApiClientInitializer.configure("US", "en", server.baseUrl)
        val sync = GlobalContext.get().get<AppSyncRepository>()
        runBlocking { sync.syncEnvInfo().getOrThrow(); sync.syncPoliciesIfNeeded(false) }
    }

    @After
    fun tearDown() {
        server.stop()
        stopKoin()
        freshStorage()
    }

    private fun settle() = repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }

    private fun userPage(type: Int, webUrl: String? = null): UserWebViewActivity {
        val intent = Intent(app, UserWebViewActivity::class.java).putExtra("type", type).putExtra("webUrl", webUrl)
        return Robolectric.buildActivity(UserWebViewActivity::class.java, intent).setup().get().also { settle() }
    }

    private fun UserWebViewActivity.loaded() = shadowOf(getSubBinding().webView).lastLoadedUrl

    @Test
    fun userWebViewTypesLoadTheirPagesThroughTheAllowList() {
        assertEquals("$pages/help", userPage(0, "$pages/help").loaded())
        assertEquals("$pages/policy/user_agreement", userPage(1).loaded())
        assertEquals("$pages/policy/privacy_policy", userPage(2).loaded())
        assertEquals("$pages/policy/personal_information_collection_list", userPage(3).loaded())
        assertEquals("$pages/policy/personal_information_sharing_list", userPage(4).loaded())
        // A URL off the allow-list is not loaded: the screen closes.
        assertTrue(userPage(0, "https://evil.example/help").isFinishing)
    }

    @Test
    fun accountMergePageLoadsAndItsBridgeAnswersEachMethod() {
        signIn()
        val intent = Intent(app, AccountMergeWebActivity::class.java).putExtra("forceMerge", true)
        val page = Robolectric.buildActivity(AccountMergeWebActivity::class.java, intent).setup().get()
        settle()
        val web = shadowOf(page.webView)
        assertEquals("$pages/account-merge", web.lastLoadedUrl)
        val bridge = web.getJavascriptInterface("AndroidBridge") as AccountMergeWebActivity.JsBridge

        bridge.postMessage("""{"method":"getAccountMergeInfo","callbackId":"cb1"}""")
        settle()
        val js = web.lastEvaluatedJavascript
        assertTrue(js.startsWith("window.updateNativeData("))
        val answer = JSONObject(js.removePrefix("window.updateNativeData(").removeSuffix(")"))
        assertEquals("getAccountMergeInfo", answer.getString("action"))
        assertEquals("cb1", answer.getString("callbackId"))
        val data = answer.getJSONObject("data")
        assertEquals(ApiClient.baseUrl, data.getString("apiBaseURL"))
        assertTrue(data.getBoolean("forceMerge"))
        assertEquals("android", data.getJSONObject("headerJson").getString("x-dratanex-app-system"))

        bridge.postMessage("""{"method":"openExternalLink","params":{"url":"https://example.com/terms"}}""")
        settle()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.com/terms", opened.dataString)

        // Finishing the merge ends the session: the merged account signs in again.
        bridge.postMessage("""{"method":"accountMergeFinish"}""")
        repeat(100) { if (GlobalContext.get().get<AuthManager>().isUserLogin) settle() }
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        bridge.postMessage("""{"method":"closePage"}""")
        settle()
        assertTrue(page.isFinishing)
    }

    private fun signIn() {
        val screen = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        screen.binding.accountInput.setText("ann@example.com")
        screen.binding.sendCodeText.performClick()
        repeat(100) { if (server.lastCode("register", "ann@example.com") == null) settle() }
        screen.binding.verificationCodeInput.setText(server.lastCode("register", "ann@example.com"))
        screen.binding.passwordInput.setText("secret1")
        screen.binding.termsCheck.isChecked = true
        screen.binding.actionButton.performClick()
        repeat(100) { if (!screen.isFinishing) settle() }
        shadowOf(app).nextStartedActivity
    }
}
