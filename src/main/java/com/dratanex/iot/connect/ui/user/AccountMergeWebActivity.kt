/*
 * Shows the account-merge web page in a WebView and links it to native code through a JSON message
 * bridge. onCreate reads the page URL and closes the screen if it is empty. It then builds the
 * load-state controller and registers back handling. If the network is down it shows the offline
 * error; otherwise setupWebView configures the WebView and loads the page. The page calls
 * JsBridge.postMessage with a method name, and getAccountMergeInfo replies through
 * window.updateNativeData. Back navigation walks the WebView history first, then exitPage either
 * finishes the screen or runs the merge completion once, guarded by exitInProgress.
 */
package com.dratanex.iot.connect.ui.user

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.OnBackPressedCallback
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.common.utils.AppInfo
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.base.BaseActivity
import com.dratanex.iot.connect.bridge.JsErrorReporter
import com.dratanex.iot.connect.bridge.WebViewErrorHelper
import com.dratanex.iot.connect.bridge.WebViewLoadStateController
import com.dratanex.network.client.ApiClient
import prefs.AppSettings
import prefs.CompanyInfoProvider
import com.gyf.immersionbar.ImmersionBar
import databinding.ActivityAccountMergeWebBinding
import kotlinx.coroutines.cancel
import logging.AppLogger
import network.NetworkUtils
import org.json.JSONObject
import org.koin.core.context.GlobalContext
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * 账号合并 H5 落地页。
 *
 * 加载 H5 页面 `accountMergeLink` 并通过 bridge 注入公共参数。
 *
 * 设计：
 * - 落地地址由 [CompanyInfoProvider] 提供。
 * - WebView 配置 / 错误页交互委托 [WebViewLoadStateController]。
 * - 路由参数 `forceMerge` 控制关闭页面时是否走完合并后续流程。
 */
class AccountMergeWebActivity : BaseActivity() {

    /**
     * Assigned in onCreate before any early return, so onDestroy can reach the WebView even when
     * the screen closes for an empty URL.
     */
    private lateinit var binding: ActivityAccountMergeWebBinding
    /**
     * Only assigned when the URL is non-empty, which is why onDestroy checks isInitialized before
     * using it.
     */
    lateinit var loadStateController: WebViewLoadStateController
    /**
     * Created on the first setupWebView call and reused on later calls, so repeated setup installs
     * the same reporter again.
     */
    var bridge: JsErrorReporter? = null

    /** H5 落地 URL */
    private var pageUrl: String? = null
    /**
     * exitPage only runs merge completion when both this field and the forceMerge intent extra are
     * true.
     */
    var forceMerge = false
    /**
     * Set on the first completing exit and never cleared here, so repeated back presses start
     * completeAccountMerge at most once through exitPage.
     */
    private var exitInProgress = false

    /**
     * The same state object is passed to the controller, which owns the error-page handling.
     */
    private val errorState = WebViewErrorHelper.WebViewErrorState()

    /**
     * One instance is shared by all three JavaScript interface names that setupWebView registers.
     */
    val jsBridge by lazy { JsBridge() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val b = ActivityAccountMergeWebBinding.inflate(layoutInflater)
        binding = b
        setContentView(b.root)

        pageUrl = GlobalContext.get().get<CompanyInfoProvider>().accountMergeLink()
        if (pageUrl.isNullOrEmpty()) {
            finish()
            return
        }

        loadStateController = WebViewLoadStateController(
            activity = this,
            webView = webView,
            errorViewStub = binding.errorStub,
            errorState = errorState,
            logTag = "AccountWebView",
            currentUrlProvider = { pageUrl },
            onScriptDisabled = { setupWebView() },
            onOffline = { ActivityActionRunner(this, 2).invoke() },
        )

        // Registered before the offline check, so back navigation still works while the offline
        // error page is shown.
        onBackPressedDispatcher.addCallback(this, BackPressCallback())

        if (!NetworkUtils.isNetworkAvailable(this)) {
            // Returning here skips setupWebView, so when offline no settings or bridges are
            // applied and nothing is loaded from onCreate.
            loadStateController.showError(WebViewErrorHelper.ErrorScene.OFFLINE, false)
            return
        }
        setupWebView()
    }

    val webView: WebView get() = binding.webView

    @SuppressLint("SetJavaScriptEnabled")
    fun setupWebView() {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = false
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                safeBrowsingEnabled = true
            }
        }
        webView.setBackgroundColor(getColor(R.color.white))
        // The same object is exposed under three names, so the page can call postMessage through
        // any of them.
        webView.addJavascriptInterface(jsBridge, "AndroidBridge")
        webView.addJavascriptInterface(jsBridge, "androidBridge")
        webView.addJavascriptInterface(jsBridge, "nativeBridge")
        // setupWebView can run again through the controller's onScriptDisabled callback, and this
        // check keeps a single reporter.
        if (bridge == null) {
            bridge = JsErrorReporter(
                webView = webView,
                logTag = "AccountWebView",
                currentUrlProvider = { pageUrl },
                onFatalError = { error ->
                    loadStateController.showSceneError(WebViewErrorHelper.ErrorScene.CLIENT_ERROR, error.retryUrl)
                },
            )
        }
        bridge?.install()
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = AccountMergeWebViewClient(this)
        // The load goes through the controller rather than webView.loadUrl, so its rules decide
        // whether pageUrl is loaded.
        loadStateController.loadIfAllowed(pageUrl)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The controller is missing when onCreate finished early for an empty URL.
        if (::loadStateController.isInitialized) {
            loadStateController.cancelTimeout()
            loadStateController.scope.cancel()
        }
        webView.destroy()
    }

    @SuppressLint("GestureBackNavigation")
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Uses the same rule as BackPressCallback: go back in the WebView history if possible,
        // otherwise exitPage.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack()
                return true
            }
            exitPage()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    fun exitPage() {
        val launchMethod = intent.getBooleanExtra("forceMerge", false)
        // Example: extra true, field true and no error page starts completion; the same flags with
        // the error page visible just finish the screen.
        if (launchMethod && forceMerge && !loadStateController.isErrorVisible) {
            if (!exitInProgress) {
                exitInProgress = true
                lifecycleScope.launchCoroutine { completeAccountMerge() }
            }
        } else {
            finish()
        }
    }

    private inner class BackPressCallback : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                exitPage()
            }
        }
    }

    /**
     * JS → Native bridge：按 H5 传入的 `method` 分发，响应的 `action` 与请求的 method 一致。
     */
    inner class JsBridge {

        @JavascriptInterface
        fun postMessage(rawMessage: String?) {
            // Methods marked with JavascriptInterface run on the WebView's bridge thread, not the
            // UI thread. Null messages and malformed JSON are dropped, and the log keeps only the
            // first 200 characters of bad input.
            val raw = rawMessage ?: return
            val root = try {
                JSONObject(raw)
            } catch (e: Exception) {
                AppLogger.error("AccountWebView", "bridge: parse error msg=${e.message} raw=${raw.take(200)}", null)
                return
            }

            // A missing method gives an empty string, which falls through to the unknown-method
            // branch.
            val method = root.optString("method")
            val callbackId = root.optString("callbackId").takeIf { it.isNotEmpty() }
            // Accepts both nested and flat messages: for {"method":"openExternalLink","url":"u"}
            // there is no params object, so the url is read from the root.
            val params = root.optJSONObject("params") ?: root
            val paramKeys = params.keys().asSequence().toList()
            AppLogger.info("AccountWebView", "bridge: recv method=$method callbackId=$callbackId paramsKeys=$paramKeys")
            AppLogger.info("AccountWebView", "bridge: dispatch method=$method callbackId=$callbackId")

            when (method) {
                "getAccountMergeInfo" ->
                    handleGetAccountMergeInfo(callbackId)
                "accountMergeFinish" ->
                    lifecycleScope.launchCoroutine { completeAccountMerge() }
                "openExternalLink" ->
                    webView.post(OpenExternalLinkTask(this@AccountMergeWebActivity, params.optString("url") ?: ""))
                "closePage" -> exitPage()
                else -> AppLogger.info("AccountWebView", "bridge: unknown method=$method")
            }
        }

        /**
         * 处理 H5 请求账号合并初始化数据：下发语言、客户端标识、http 头等给页面。
         */
        private fun handleGetAccountMergeInfo(callbackId: String?) {
            // forceMerge here reflects only the intent extra, not the activity field.
            val info = buildMap<String, Any?> {
                put("safeAreaTop", statusBarHeightDp())
                put("locale", resolveLocale())
                put("clientId", "IOT")
                put("apiBaseURL", ApiClient.baseUrl)
                put("forceMerge", intent.getBooleanExtra("forceMerge", false))
                put("headerJson", buildAccountMergeHeaderJson())
            }
            // The reply echoes the request method as action and adds callbackId only when the page
            // sent a non-empty one.
            val response = buildMap<String, Any?> {
                put("action", "getAccountMergeInfo")
                put("code", 0)
                put("message", "")
                put("data", info)
                if (callbackId != null) put("callbackId", callbackId)
            }
            // Gson turns the nested maps into a JSON object, which is inlined as the JavaScript
            // argument to window.updateNativeData.
            val payload = Gson().toJson(response)
            AppLogger.info("AccountWebView", "post action=getAccountMergeInfo code=0 callbackId=$callbackId msg= data=$payload")
            lifecycleScope.launchCoroutine {
                webView.evaluateJavascript("window.updateNativeData($payload)") { }
            }
        }

        /** 解析当前语言：中文返回 zh-CN，其余返回 en-US */
        private fun resolveLocale(): String {
            val language = GlobalContext.get().get<AppSettings>().getCurrentLanguageOrDefault(Locale.getDefault().language)
            // Any tag starting with "zh", including "zh-Hant", maps to zh-CN; everything else,
            // such as "ja", maps to en-US.
            return if (language.startsWith("zh") || language.startsWith("zh-Hans")) "zh-CN" else "en-US"
        }

        /** 安全区顶部 = 状态栏高度（px → dp，四舍五入） */
        private fun statusBarHeightDp(): Int {
            val statusBarHeight = ImmersionBar.getStatusBarHeight(this@AccountMergeWebActivity)
            // Adding 0.5 before truncating rounds to the nearest dp: 72 px at density 2.75 is
            // 26.18, plus 0.5 gives 26.68, so 26.
            return (statusBarHeight / resources.displayMetrics.density + 0.5f).toInt()
        }

        /** 账号合并 H5 透传的设备与应用 header */
        private fun buildAccountMergeHeaderJson(): Map<String, String> =
            buildMap {
                // Copies the cached API values, or none when the cache is null. Any value "zh"
                // becomes "zh-Hans" and any value "in" becomes "id", whatever its key.
                for ((key, value) in ApiClient.cacheMap ?: emptyMap<String, String>()) {
                    put(key, when (value) {
                        "zh" -> "zh-Hans"
                        "in" -> "id"
                        else -> value
                    })
                }
                val deviceType = Build.MODEL
                val deviceBrand = Build.BRAND
                val system = "android"
                val appName = "DEMO APP"
                val serialNo = "com.dratanex.iot.connect"
                val systemVersion = AppInfo.systemVersion()
                val versionCode = AppInfo.versionCode(this@AccountMergeWebActivity)

                // These puts come after the cached entries, so they replace any cached entry with
                // the same key.
                put("x-dratanex-app-deviceType", deviceType)
                put("x-dratanex-app-deviceBrand", deviceBrand)
                put("x-dratanex-app-system", system)
                put("x-dratanex-app-name", appName)
                put("x-dratanex-app-serialNo", serialNo)
                put("x-dratanex-app-systemVersion", systemVersion)
                put("x-dratanex-app-versionCode", versionCode.toString())

                // Stays empty when the package lookup throws NameNotFoundException, giving a
                // header such as "(120)".
                var versionName: String? = ""
                try {
                    val packageInfo = packageManager.getPackageInfo(packageName, 0)
                    versionName = packageInfo.versionName
                } catch (e: PackageManager.NameNotFoundException) {
                }

            put("x-dratanex-app-version", "$versionName($versionCode)")
            }
    }

    private class OpenExternalLinkTask(
        activity: AccountMergeWebActivity,
        private val url: String,
    ) : Runnable {
        /**
         * A weak reference keeps a posted task from holding a destroyed activity; run then does
         * nothing.
         */
        private val activityRef = WeakReference(activity)

        override fun run() {
            val activity = activityRef.get() ?: return
            try {
                // Failures such as no app able to open the URL are logged instead of crashing.
                activity.startActivity(Intent(Intent.ACTION_VIEW, url.toUri()))
            } catch (e: Exception) {
                AppLogger.error("AccountWebView", e.message ?: "", null)
            }
        }
    }

    /** The merged account signs in again: the old session ends and login opens. */
    private suspend fun completeAccountMerge() = logOutToLoginActivity()

    companion object {
        // 30 * 1000 = 30000 milliseconds.
        private const val THIRTY_SECONDS_MS = 30 * 1000
    }

}
