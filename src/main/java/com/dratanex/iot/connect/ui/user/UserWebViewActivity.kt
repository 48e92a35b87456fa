/*
 * Shows one web page in a WebView. The URL comes from the launch extras or from
 * CompanyInfoProvider by page type, and only URLs that WebViewErrorHelper.sanitizeUrl accepts
 * against its allowlist are used. initContent resolves and checks the URL, builds the
 * WebViewLoadStateController that holds load and error state, then either sets up the WebView or
 * shows the offline error. Each navigation is checked again in shouldOverrideUrlLoading and
 * onPageStarted. The last accepted URL is kept in selectedUrl, which the controller, the JS error
 * reporter and ActivityActionRunner read back.
 */
package com.dratanex.iot.connect.ui.user

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import binding.UserWebViewBinding
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.base.BaseCommonScrollActionActivity
import com.dratanex.iot.connect.bridge.JsErrorReporter
import com.dratanex.iot.connect.bridge.WebViewErrorHelper
import com.dratanex.iot.connect.bridge.WebViewLoadStateController
import prefs.CompanyInfoProvider
import navigation.MessageDispatcher
import kotlinx.coroutines.cancel
import logging.AppLogger
import network.NetworkUtils
import org.koin.core.context.GlobalContext
import route.PageRoute

class UserWebViewActivity : BaseCommonScrollActionActivity<UserWebViewBinding>() {

    /**
     * Built in initContent only after the start URL passes the check. An early finish leaves it
     * unset, which is why onDestroy tests isInitialized.
     */
    lateinit var loadStateController: WebViewLoadStateController
    private var jsBridge: JsErrorReporter? = null
    /**
     * The last URL that sanitizeUrl accepted. It is null when the start URL is missing or
     * rejected. The controller and the JS error reporter read it through lambdas, so they see
     * later navigations, not the value at construction.
     */
    internal var selectedUrl: String? = null
    /**
     * One error state object shared with the load-state controller for the life of the activity.
     */
    private val errorHelper = WebViewErrorHelper.WebViewErrorState()
    override fun createSubBinding(): UserWebViewBinding {
        return UserWebViewBinding.inflate(layoutInflater)
    }

    override fun initData() {

    }

    companion object Launcher{
        /**
         * The type and title keys match what initContent reads from the intent.
         */
        fun launch(context: Context,type:Int, countryCode:String, title:String?){
            MessageDispatcher.dispatch<Unit>(PageRoute.UserWebView) {
                putInt("type", type)
                putString("countryCode", countryCode)
                putString("title", title)
            }
        }

        /**
         * Returns true to stop the WebView from loading the URL itself, or false to let it load.
         * On pages with a nonzero type, a link to one fixed policy document is handed to an
         * external viewer instead. A failure there is logged by exception class only and still
         * returns true. Any other URL must pass sanitizeUrl: a null or rejected URL is dropped,
         * and an accepted one is stored in selectedUrl before loading goes on.
         */
        private fun handleNavigation(activity: UserWebViewActivity, url: String?): Boolean {
            if (activity.pageType != 0 && url == "https://privacy.qq.com/document/preview/fc748b3d96224fdb825ea79e132c1a56") {
                runCatching {
                    activity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://privacy.qq.com/document/preview/fc748b3d96224fdb825ea79e132c1a56")
                        )
                    )
                }.onFailure { throwable ->
                    AppLogger.w("UserWebViewActivity", "policy external navigation failed: ${throwable::class.java.simpleName}", null)
                }
                return true
            }
            val safeUrl = url?.let { WebViewErrorHelper.sanitizeUrl(it, WebViewErrorHelper.allowedDomains) }
            if (safeUrl == null) {
                AppLogger.i("UserWebViewActivity", "shouldOverrideUrlLoading: blocked invalid or non-allowlisted navigation")
                return true
            }
            activity.selectedUrl = safeUrl
            return false
        }
    }

    /**
     * Taken from the type extra. Values 1 to 4 pick a provider URL, and any other value uses the
     * webUrl extra.
     */
    private var pageType = 0
    override fun initContent(savedInstanceState: Bundle?) {
        getBinding().root.setBackgroundResource(R.color.white)
        pageType = intent.getIntExtra("type", 0)
        val title = intent.getStringExtra("title")
        var url = intent.getStringExtra("webUrl")
        setTitle(title)
        val companyInfoProvider = GlobalContext.get().get<CompanyInfoProvider>()
        // Types 1 to 4 ignore any "webUrl" extra and always take the isOverseas = false URL from
        // CompanyInfoProvider.
        url = when(pageType){
            1 -> companyInfoProvider.userAgreementUrl(isOverseas = false)
            2 -> companyInfoProvider.privacyPolicyUrl(isOverseas = false)
            3 -> companyInfoProvider.personalInfoCollectionUrl(isOverseas = false)
            4 -> companyInfoProvider.personalInfoShareUrl(isOverseas = false)
            else -> url
        }
        // The URL is checked before anything else is built. A missing or rejected URL finishes the
        // activity before loadStateController exists.
        selectedUrl = url?.let { WebViewErrorHelper.sanitizeUrl(it, WebViewErrorHelper.allowedDomains) }
        if (selectedUrl == null) {
            AppLogger.i(
                "UserWebViewActivity",
                "initWebView: blocked invalid or non-allowlisted URL, type=$pageType"
            )
            finish()
            return
        }
        // currentUrlProvider reads selectedUrl each time it is called, so the controller follows
        // accepted navigations. onScriptDisabled runs setupWebView again, which reapplies the
        // settings and clients and reloads.
        loadStateController = WebViewLoadStateController(
            activity = this,
            webView = getSubBinding().webView,
            errorViewStub = getSubBinding().vsError,
            errorState = errorHelper,
            logTag = "UserWebViewActivity",
            currentUrlProvider = { selectedUrl },
            onScriptDisabled = { setupWebView() },
            onOffline = {},
            // Scrolls back to the top and expands the title bar
            onBeforeError = { lifecycleScope.launchCoroutine { ResetScrollAction(this@UserWebViewActivity).run() } },
        )
        // Any back press that reaches the dispatcher closes the page outright, without walking
        // WebView history.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })
        // When there is no network at start, the WebView is not set up here. The offline error is
        // shown and the default page is left in place.
        if(NetworkUtils.isNetworkAvailable(this)){
            setupWebView()
        }else{
            loadStateController.showError(
                scene = WebViewErrorHelper.ErrorScene.OFFLINE,
                clearDefaultPage = false,
            )
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        getSubBinding().webView.webChromeClient = WebChromeClient()
        /* 设置支持javascript */
        getSubBinding().webView.settings.javaScriptEnabled = true
        /* 不允许文件页跨域访问 */
        getSubBinding().webView.settings.allowUniversalAccessFromFileURLs = false
        getSubBinding().webView.setBackgroundResource(R.color.white)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSubBinding().webView.settings.safeBrowsingEnabled = true
        }
        getSubBinding().webView.settings.domStorageEnabled = true
        getSubBinding().webView.settings.allowFileAccess = true
        getSubBinding().webView.setBackgroundColor(getColor(R.color.white))
        // setupWebView can run more than once through onScriptDisabled. The reporter is created
        // only the first time, but install is called on every run.
        if (jsBridge == null) {
            // A reported JS error switches to the client-error scene, using the retry URL carried
            // by the error.
            jsBridge = JsErrorReporter(getSubBinding().webView, "UserWebViewActivity", { selectedUrl }) { error ->
                loadStateController.showSceneError(WebViewErrorHelper.ErrorScene.CLIENT_ERROR, error.retryUrl)
            }
        }
        jsBridge?.install()
        getSubBinding().webView.webViewClient = object : WebViewClient() {
            override fun doUpdateVisitedHistory(
                view: WebView?,
                url: String?,
                isReload: Boolean,
            ) {
                super.doUpdateVisitedHistory(view, url, isReload)
                lifecycleScope.launchCoroutine {

                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                loadStateController.onPageFinished(url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // A null URL or about:blank skips the check and leaves selectedUrl as it was, but
                // is still passed to the controller.
                if (url != null && url != "about:blank") {
                    val safeUrl = WebViewErrorHelper.sanitizeUrl(url, WebViewErrorHelper.allowedDomains)
                    if (safeUrl == null) {
                        AppLogger.i(
                            "UserWebViewActivity",
                            "onPageStarted: blocked invalid or non-allowlisted navigation",
                        )
                        // A page start that fails the check is stopped and replaced by the client
                        // error, and the default page is cleared. The controller's onPageStarted
                        // is not called for it.
                        view?.stopLoading()
                        loadStateController.showError(
                            scene = WebViewErrorHelper.ErrorScene.CLIENT_ERROR,
                            clearDefaultPage = true,
                        )
                        return
                    }
                    selectedUrl = safeUrl
                }
                loadStateController.onPageStarted(url)
                jsBridge?.rearmHook()
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?,
            ) {
                super.onReceivedError(view, request, error)
                loadStateController.onReceivedError(
                    request = request,
                    error = error,
                )
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?,
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                loadStateController.onReceivedHttpError(request, errorResponse)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?,
            ): Boolean {
                // Both overloads go through handleNavigation, so the same rules apply whichever
                // one the WebView calls.
                return handleNavigation(this@UserWebViewActivity, url)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?,
            ): Boolean {
                return handleNavigation(this@UserWebViewActivity, request?.url?.toString())
            }
        }
        // Loads selectedUrl, which is the start URL on the first run and the latest accepted URL
        // when setupWebView runs again.
        loadStateController.loadIfAllowed(selectedUrl)
    }

    /**
     * The controller's timeout and coroutine scope are cancelled before the WebView is destroyed.
     * This step is skipped when the activity finished before the controller was built.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (::loadStateController.isInitialized) {
            loadStateController.cancelTimeout()
            loadStateController.scope.cancel()
        }
        getSubBinding().webView.destroy()
    }

    @SuppressLint("GestureBackNavigation")
    override fun onKeyDown(
        keyCode: Int,
        event: KeyEvent?
    ): Boolean {
        // While the error view is shown, back closes the page at once instead of going back
        // through history. Otherwise it steps back in the WebView and finishes only when there is
        // no history left. In that case the call still falls through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loadStateController.isErrorVisible) {
                finish()
                return true
            }
            if (getSubBinding().webView.canGoBack()) {
                getSubBinding().webView.goBack()
                return true
            } else {
                finish()
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
