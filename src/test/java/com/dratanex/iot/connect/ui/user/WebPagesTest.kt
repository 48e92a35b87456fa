/*
 * Drives the app's web-view screens under Robolectric against a BackendStandIn server. Each test
 * builds an activity, lets the main looper and background work settle, then checks the URL the
 * shadow WebView last loaded or the JavaScript the native side evaluated back. setUp runs in a
 * fixed order: reset MMKV's root, run the startup provider so GlobalContext has the app's Koin
 * graph, start and select the server, publish four policy versions, configure ApiClient, then sync
 * env info and policies before any page opens. The bridge tests post JSON messages the way the
 * page script does and parse each reply by stripping its window.updateNativeData( or
 * window.updateAuthConfig( wrapper.
 */
package com.dratanex.iot.connect.ui.user

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import app.route.SettingRoute
import com.dratanex.commonui.dialog.ImageSelectDialog
import com.dratanex.iot.connect.R
import navigation.MessageDispatcher
import java.io.File
import app.auth.AuthManager
import app.storage.KeyValueStore
import app.storage.write
import app.userdata.AccountMergeLinkKey
import com.dratanex.care.domain.repo.EnvRepository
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
import policy.PolicyStoreConfig

/**
 * The web pages load their URLs through the allow-list, and the merge page's JS
 * bridge answers the page the way its script calls it (window.AndroidBridge.postMessage).
 */
@RunWith(RobolectricTestRunner::class)
class WebPagesTest {
    /**
     * Started fresh in every setUp and stopped in tearDown; the tests read its baseUrl,
     * storedFiles and lastCode.
     */
    private lateinit var server: BackendStandIn
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Base URL of the pages BackendStandIn serves; every expected URL is built from it, for
     * example "$pages/help".
     */
    private val pages = BackendStandIn.WEB_PAGES

    /** A new process's key-value storage: none set up (the stand-in keeps its root across tests). */
    private fun freshStorage() = MMKV::class.java.getDeclaredField("rootDir").apply { isAccessible = true }.set(null, null)

    @Before
    fun setUp() {
        // Runs before the startup provider, so the provider's storage setup starts from no MMKV
        // root.
        freshStorage()
        // Runs the app's startup initializers as the provider would at process start; the
        // GlobalContext lookups below depend on the Koin graph this leaves behind.
        Robolectric.setupContentProvider(StartupProvider::class.java)
        server = BackendStandIn.start()
        server.selectAsEnvironment()
        // Version 1 for each of the four policy documents that user-page types 1 to 4 open, so the
        // policy sync below has a version for each one.
        listOf("privacy_policy", "user_agreement", "personal_information_collection_list", "personal_information_sharing_list")
            .forEach { server.policyVersions[it] = 1 }
        // Country, language and base URL for the HTTP client; the base URL is the same one the
        // merge page later reports as apiBaseURL.
        ApiClientInitializer.configure("US", "en", server.baseUrl)
        val sync = GlobalContext.get().get<AppSyncRepository>()
        // getOrThrow fails setup if the env sync fails, so a test never opens a page on an
        // unsynced environment.
        runBlocking { sync.syncEnvInfo().getOrThrow(); sync.syncPoliciesIfNeeded(false) }
    }

    @After
    fun tearDown() {
        // Stopping Koin lets the next setUp's startup provider start a new graph, and the storage
        // reset matches what setUp expects.
        server.stop()
        stopKoin()
        freshStorage()
    }

    /**
     * Idles the main looper 20 times with a 10 ms sleep each time, about 200 ms in all, so results
     * that background threads post to the main thread get run.
     */
    private fun settle() = repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }

    /**
     * Opens UserWebViewActivity with the type extra and an optional webUrl, takes it through
     * create, start and resume, and settles. Type 0 loads webUrl, and types 1 to 4 pick a policy
     * page.
     */
    private fun userPage(type: Int, webUrl: String? = null): UserWebViewActivity {
        val intent = Intent(app, UserWebViewActivity::class.java).putExtra("type", type).putExtra("webUrl", webUrl)
        return Robolectric.buildActivity(UserWebViewActivity::class.java, intent).setup().get().also { settle() }
    }

    /**
     * The last URL loaded into the activity's web view, or null if nothing was loaded.
     */
    private fun UserWebViewActivity.loaded() = shadowOf(getSubBinding().webView).lastLoadedUrl

    @Test
    fun userWebViewTypesLoadTheirPagesThroughTheAllowList() {
        // Type 0 with a URL under the served pages loads that URL unchanged.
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
        // The merge page's header data and its logout need a signed-in session.
        signIn()
        // forceMerge=true comes back in the bridge's data.forceMerge below.
        val intent = Intent(app, AccountMergeWebActivity::class.java).putExtra("forceMerge", true)
        val page = Robolectric.buildActivity(AccountMergeWebActivity::class.java, intent).setup().get()
        settle()
        val web = shadowOf(page.webView)
        assertEquals("$pages/account-merge", web.lastLoadedUrl)
        // The object registered under the name the page script calls, cast so postMessage can be
        // called directly.
        val bridge = web.getJavascriptInterface("AndroidBridge") as AccountMergeWebActivity.JsBridge

        // A message names a method and may carry a callbackId; the reply echoes that id so the
        // page can match it to the call.
        bridge.postMessage("""{"method":"getAccountMergeInfo","callbackId":"cb1"}""")
        settle()
        val js = web.lastEvaluatedJavascript
        assertTrue(js.startsWith("window.updateNativeData("))
        // Strips the call wrapper to get the JSON argument, for example
        // window.updateNativeData({...}) becomes {...}.
        val answer = JSONObject(js.removePrefix("window.updateNativeData(").removeSuffix(")"))
        assertEquals("getAccountMergeInfo", answer.getString("action"))
        assertEquals("cb1", answer.getString("callbackId"))
        val data = answer.getJSONObject("data")
        assertEquals(ApiClient.baseUrl, data.getString("apiBaseURL"))
        assertTrue(data.getBoolean("forceMerge"))
        // headerJson carries the same app-system header value that ApiClientTest sees on real
        // requests.
        assertEquals("android", data.getJSONObject("headerJson").getString("x-dratanex-app-system"))

        // The link is handed to the system as an ACTION_VIEW intent instead of being loaded in the
        // page.
        bridge.postMessage("""{"method":"openExternalLink","params":{"url":"https://example.com/terms"}}""")
        settle()
        // nextStartedActivity consumes the intent, so later checks only see later starts.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.com/terms", opened.dataString)

        // Finishing the merge ends the session: the merged account signs in again.
        bridge.postMessage("""{"method":"accountMergeFinish"}""")
        // Up to 100 settles, about 20 s at most; peek leaves the intent queued for the assertion
        // below.
        repeat(100) { if (shadowOf(app).peekNextStartedActivity() == null) settle() }   // the login screen opens once the logout is done
        assertFalse(GlobalContext.get().get<AuthManager>().isUserLogin)
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        bridge.postMessage("""{"method":"closePage"}""")
        settle()
        assertTrue(page.isFinishing)
    }

    @Test
    fun accountMergePageWithNoLinkClosesAndIsDestroyed() {
        // App URL of the selected environment, or empty if none is selected.
        val appUrl = GlobalContext.get().get<EnvRepository>().select.value?.appUrl.orEmpty()
        // Stores an empty merge link in the store keyed by that URL, so the activity has nothing
        // to load.
        AccountMergeLinkKey.write(KeyValueStore.of(PolicyStoreConfig.PolicyStoreUrl(appUrl)), "")
        // Built with no intent, so setup alone must be enough for it to finish.
        val page = Robolectric.buildActivity(AccountMergeWebActivity::class.java).setup()
        assertTrue(page.get().isFinishing)
        // Destroying an activity that finished during creation must not throw.
        page.destroy()
    }

    @Test
    fun feedbackPageBridgeAnswersEachMethod() {
        signIn()
        // The route's navigator starts the feedback activity; its intent is reused below so the
        // page gets the same extras.
        MessageDispatcher.dispatch<Unit>(SettingRoute.SettingFeedbackRoute.instance)
        val intent = shadowOf(app).nextStartedActivity
        val page = Robolectric.buildActivity(FeedbackWebViewActivity::class.java, intent).setup().get()
        settle()
        val web = shadowOf(page.requireViewById<android.webkit.WebView>(R.id.webView))
        assertEquals("$pages/feedback-h5/feedback", web.lastLoadedUrl)
        val bridge = web.getJavascriptInterface("AndroidBridge")
        // The bridge is only reached through its class at runtime, so postMessage is looked up and
        // invoked by reflection.
        val post = bridge.javaClass.getDeclaredMethod("postMessage", String::class.java).apply { isAccessible = true }
        // Posts a message, waits up to 100 settles for the evaluated JavaScript to change from
        // what it was before, then parses the argument of the given wrapper. This also covers
        // replies that arrive after network work such as an upload.
        fun ask(message: String, answer: String = "window.updateNativeData("): JSONObject {
            val before = web.lastEvaluatedJavascript
            post.invoke(bridge, message)
            repeat(100) { if (web.lastEvaluatedJavascript == before) settle() }
            return JSONObject(web.lastEvaluatedJavascript.removePrefix(answer).removeSuffix(")"))
        }
        val auth = GlobalContext.get().get<AuthManager>()
        // The auth config is answered through window.updateAuthConfig, not the usual data
        // callback.
        val config = ask("""{"method":"getAuthConfig"}""", "window.updateAuthConfig(")
        assertEquals(auth.token, config.getString("token"))
        assertEquals("/feedback", config.getString("homePage"))

        // A picture from the album comes back as a temporary id with its preview, then is uploaded.
        post.invoke(bridge, """{"method":"selectFeedbackImages","callbackId":"s1","params":{"maxSizeMB":5}}""")
        // The dialog is shown asynchronously, so the test waits for its fragment before clicking
        // its second option.
        repeat(100) { if (page.supportFragmentManager.findFragmentByTag("ImageSelectDialog") == null) settle() }
        (page.supportFragmentManager.findFragmentByTag("ImageSelectDialog") as ImageSelectDialog).requireView()
            .requireViewById<View>(R.id.ll_two_name).performClick()
        // Choosing the album starts an activity for a result; the test replays that request below
        // with a file URI instead of a real gallery.
        val picked = shadowOf(page).nextStartedActivityForResult
        // A 40x30 PNG written to the cache directory acts as the picked photo.
        val photo = File(app.cacheDir, "shot.png").apply {
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val before = web.lastEvaluatedJavascript
        // Returns RESULT_OK with the photo's file URI as if the picker had answered.
        shadowOf(page).receiveResult(picked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        repeat(100) { if (web.lastEvaluatedJavascript == before) settle() }
        val selected = JSONObject(web.lastEvaluatedJavascript.removePrefix("window.updateNativeData(").removeSuffix(")"))
        assertEquals(0, selected.getInt("code"))
        val image = selected.getJSONObject("data").getJSONArray("images").getJSONObject(0)
        // The PNG that was picked comes back as a JPEG data URL preview.
        assertTrue(image.getString("base64").startsWith("data:image/jpeg;base64,"))
        val id = image.getString("tempImageId")
        val uploaded = ask("""{"method":"uploadFeedbackImages","callbackId":"u1","params":{"tempImageId":"$id"}}""")
        val key = uploaded.getJSONObject("data").getJSONArray("objectKeys").getString(0)
        // The upload's object key must exist among the server's stored files and use the files/90/
        // prefix.
        assertTrue(server.storedFiles.containsKey(key) && key.startsWith("files/90/"))
        // Deleting a held image echoes its tempImageId.
        assertEquals(id, ask("""{"method":"deleteFeedbackImage","params":{"tempImageId":"$id"}}""").getJSONObject("data").getString("tempImageId"))
        // Uploading a picture no longer held: the temporary-image error.
        assertEquals(41007, ask("""{"method":"uploadFeedbackImages","params":{"tempImageId":"$id"}}""").getInt("code"))
        assertEquals(0, ask("""{"method":"logObjectKey","callbackId":"l1"}""").getInt("code"))

        // The page asks for a new token: it is refreshed and the new auth config is pushed.
        val oldToken = auth.token
        // The refreshed config comes through updateAuthConfig and must carry the token AuthManager
        // now holds.
        val refreshed = ask("""{"method":"requestTokenRefresh","params":{"reason":"expired"}}""", "window.updateAuthConfig(")
        assertTrue(auth.token != oldToken && refreshed.getString("token") == auth.token)

        // showLoadErrorPage makes the native error view with its retry control visible.
        post.invoke(bridge, """{"method":"showLoadErrorPage","params":{"scene":"timeout"}}""")
        settle()
        assertTrue(page.requireViewById<View>(R.id.tvErrorRetry).isShown)
        post.invoke(bridge, """{"method":"closePage"}""")
        settle()
        assertTrue(page.isFinishing)
    }

    /**
     * Registers a new account through RegisterActivity's own UI: email, send code, wait until
     * BackendStandIn has recorded the code, enter it with a password, tick the terms and submit.
     */
    private fun signIn() {
        val screen = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        screen.binding.accountInput.setText("ann@example.com")
        screen.binding.sendCodeText.performClick()
        // Waits up to 100 settles for the verification code to exist on the server.
        repeat(100) { if (server.lastCode("register", "ann@example.com") == null) settle() }
        screen.binding.verificationCodeInput.setText(server.lastCode("register", "ann@example.com"))
        screen.binding.passwordInput.setText("secret1")
        screen.binding.termsView.termsChecked = true
        screen.binding.termsView.findViewById<View>(R.id.action_button)!!.performClick()
        // The register screen finishes once sign-up has succeeded.
        repeat(100) { if (!screen.isFinishing) settle() }
        // Consumes the activity started after sign-up, so the tests' nextStartedActivity only sees
        // their own starts.
        shadowOf(app).nextStartedActivity
    }
}
