/*
 * Drives a WebView's main-frame loading and switches between the page and an error overlay.
 * loadIfAllowed and retry run each URL through WebViewErrorHelper.sanitizeUrl, hide the WebView,
 * start a 10-second timer and then load. The WebViewClient-style methods (onPageStarted,
 * onPageFinished, onReceivedError, onReceivedHttpError) update the shared loading flag and
 * errorState.hasLoadError. Main-frame failures and timer expiry go through showError, which shows
 * the overlay through WebViewErrorHelper and can swap the WebView's built-in error page for
 * about:blank. The overlay's retry button calls back into retry.
 */
package com.dratanex.iot.connect.bridge

import android.view.ViewStub
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.iot.connect.base.BaseActivity
import logging.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import network.NetworkUtils

/**
 * The constructor callbacks let the host screen react to a disabled-script retry, an offline retry
 * and the moment before the overlay appears, and receive finished non-blank URLs.
 */
class WebViewLoadStateController(
    private val activity: BaseActivity,
    private val webView: WebView,
    private val errorViewStub: ViewStub,
    private val errorState: WebViewErrorHelper.WebViewErrorState,
    private val logTag: String,
    private val currentUrlProvider: () -> String?,
    private val onScriptDisabled: () -> Unit,
    private val onOffline: () -> Unit,
    private val onBeforeError: (() -> Unit)? = null,
    private val onPageFinishedListener: ((String?) -> Unit)? = null,
) {
    private val allowedDomains = WebViewErrorHelper.allowedDomains
    /**
     * Each main-frame load gets 10 seconds before it is treated as a timeout.
     */
    private val timeoutMillis = 10_000L
    /**
     * True from the start of a load until it finishes or fails. retry refuses to run while it is
     * set, and the timer only reports an error if it is still set.
     */
    private var loading: Boolean = false
    private var timeoutJob: Job? = null
    /**
     * The timer runs on the main dispatcher so showError can touch views directly. SupervisorJob
     * keeps one failed child from cancelling the scope.
     */
    val scope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())
    /**
     * Set when showError loads about:blank. The next successful onPageFinished consumes it to
     * clear history, so back navigation cannot land on the blank or error page.
     */
    private var clearHistoryOnLoad = false

    /**
     * The overlay counts as showing when its view is visible or when the error flag is set before
     * that view is inflated.
     */
    val isErrorVisible: Boolean
        get() = errorState.errorView?.isVisible == true || errorState.hasLoadError

    fun loadIfAllowed(url: String?) {
        // A null URL and a URL rejected by sanitizeUrl are both treated as blocked, and nothing
        // loads.
        val targetUrl = url?.let { WebViewErrorHelper.sanitizeUrl(it, allowedDomains) }
        if (targetUrl == null) {
            AppLogger.log(logTag, "Blocked loading URL: ${WebViewErrorHelper.classifyUrl(url)}")
            return
        }
        loading = true
        webView.isGone = true
        AppLogger.info(logTag, "loadIfAllowed targetUrl=allowed")
        // The timer starts before loadUrl, so a page that never reports finishing still ends in a
        // TIMEOUT error.
        startMainFrameTimeout(targetUrl)
        webView.loadUrl(targetUrl)
    }

    fun onPageFinished(url: String?) {
        // showError loads about:blank to wipe the built-in error page, so that blank load must not
        // count as a real page.
        if (url == "about:blank") return
        AppLogger.log(
            logTag,
            "onPageFinished url=${WebViewErrorHelper.classifyUrl(url)} hasLoadError=${errorState.hasLoadError} errorVisible=${errorState.errorView?.isVisible == true} webViewVisibility=${webView.visibility}"
        )
        cancelTimeout()
        // An error is already on screen, so the WebView stays hidden behind the overlay.
        if (errorState.hasLoadError) {
            loading = false
            return
        }
        loading = false
        WebViewErrorHelper.hideErrorView(errorState, webView)
        // Clearing here happens after the real page has loaded, so only the current entry
        // survives.
        if (clearHistoryOnLoad) {
            clearHistoryOnLoad = false
            webView.clearHistory()
        }
        onPageFinishedListener?.invoke(url)
    }

    fun onPageStarted(url: String?) {
        if (url == "about:blank") return
        AppLogger.log(
            logTag,
            "onPageStarted url=${WebViewErrorHelper.classifyUrl(url)} currentUrl=${WebViewErrorHelper.classifyUrl(currentUrlProvider())} hasLoadError=${errorState.hasLoadError}"
        )
        // While the overlay is up, a new page start neither restarts the timer nor reveals the
        // WebView.
        if (errorState.hasLoadError) {
            loading = false
            cancelTimeout()
            webView.isGone = true
            AppLogger.log(logTag, "onPageStarted ignored because an error page is already showing: url=${WebViewErrorHelper.classifyUrl(url)}")
            return
        }
        loading = true
        webView.isGone = true
        // Each main-frame start replaces the pending timer, so a redirect chain gets a fresh
        // 10-second window at every hop.
        startMainFrameTimeout(url)
    }

    fun onReceivedError(request: WebResourceRequest?, error: WebResourceError?) {
        val isMainFrame = request?.isForMainFrame
        AppLogger.log(
            logTag,
            "onReceivedError url=${WebViewErrorHelper.classifyUrl(request?.url?.toString())} isMainFrame=$isMainFrame code=${error?.errorCode} desc=${error?.description}"
        )
        // Errors for subresources such as images or scripts are only logged and never replace the
        // page.
        if (request?.isForMainFrame != true) return
        // Only ERROR_TIMEOUT maps to its own scene. For example, a host lookup failure shows
        // UNKNOWN.
        val scene = when (error?.errorCode) {
            WebViewClient.ERROR_TIMEOUT -> WebViewErrorHelper.ErrorScene.TIMEOUT
            else -> WebViewErrorHelper.ErrorScene.UNKNOWN
        }
        AppLogger.log(logTag, "WebView load error: code=${error?.errorCode} desc=${error?.description}")
        showError(scene, clearDefaultPage = true)
    }

    fun onReceivedHttpError(request: WebResourceRequest?, response: WebResourceResponse?) {
        val isMainFrame = request?.isForMainFrame
        AppLogger.log(
            logTag,
            "onReceivedHttpError url=${WebViewErrorHelper.classifyUrl(request?.url?.toString())} isMainFrame=$isMainFrame statusCode=${response?.statusCode} reason=${response?.reasonPhrase} mime=${response?.mimeType} currentUrl=${WebViewErrorHelper.classifyUrl(currentUrlProvider())}"
        )
        if (request?.isForMainFrame != true) return
        // A missing response becomes -1, which falls to UNKNOWN. For example, 503 maps to
        // SERVER_ERROR, 404 to CLIENT_ERROR and 302 to UNKNOWN.
        val statusCode = response?.statusCode ?: -1
        val scene = when (statusCode) {
            in 500..599 -> WebViewErrorHelper.ErrorScene.SERVER_ERROR
            in 400..499 -> WebViewErrorHelper.ErrorScene.CLIENT_ERROR
            else -> WebViewErrorHelper.ErrorScene.UNKNOWN
        }
        AppLogger.log(logTag, "WebView HTTP error: statusCode=$statusCode")
        showError(scene, clearDefaultPage = true)
    }

    fun retry(url: String?) {
        if (loading) {
            AppLogger.log(logTag, "Retry ignored while WebView is loading")
            return
        }
        // When offline, the overlay switches to OFFLINE and the WebView's current page is left
        // alone.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            AppLogger.log(logTag, "Network is not available, cannot retry")
            onOffline()
            showError(WebViewErrorHelper.ErrorScene.OFFLINE, clearDefaultPage = false)
            return
        }
        // The given URL is used if it passes sanitizeUrl. If it is null or rejected, the current
        // URL is sanitized and used instead.
        val targetUrl = url?.let { WebViewErrorHelper.sanitizeUrl(it, allowedDomains) }
            ?: currentUrlProvider()?.let { WebViewErrorHelper.sanitizeUrl(it, allowedDomains) }
        if (targetUrl == null) {
            AppLogger.log(logTag, "Retry blocked: url=${WebViewErrorHelper.classifyUrl(url)} currentUrl=${WebViewErrorHelper.classifyUrl(currentUrlProvider())}")
            return
        }
        loading = true
        // The flag must be cleared before startMainFrameTimeout, because that method declines to
        // arm the timer while an error is showing.
        errorState.hasLoadError = false
        webView.isGone = true
        startMainFrameTimeout(targetUrl)
        // When scripting is off, nothing loads but the timer keeps running with loading set. If
        // nothing else changes that state, a TIMEOUT error appears after 10 seconds.
        if (!webView.settings.javaScriptEnabled) {
            onScriptDisabled()
        } else {
            webView.loadUrl(targetUrl)
        }
    }

    fun showError(scene: WebViewErrorHelper.ErrorScene, clearDefaultPage: Boolean) {
        cancelTimeout()
        loading = false
        errorState.hasLoadError = true
        AppLogger.log(
            logTag,
            "showError before helper scene=${scene.name} clearDefaultPage=$clearDefaultPage currentUrl=${WebViewErrorHelper.classifyUrl(currentUrlProvider())} errorViewExists=${errorState.errorView != null}"
        )
        // The overlay's retry passes null, so retry falls back to the current URL.
        WebViewErrorHelper.showErrorView(
            scene = scene,
            webView = webView,
            errorState = errorState,
            viewStub = errorViewStub,
            onRetry = { retry(null) },
            onBeforeShow = { onBeforeError?.invoke() },
        )
        AppLogger.log(
            logTag,
            "showError after helper scene=${scene.name} hasLoadError=${errorState.hasLoadError} errorVisible=${errorState.errorView?.isVisible == true} webViewVisibility=${webView.visibility}"
        )
        if (clearDefaultPage) {
            // Replace the WebView's built-in error page; its history is cleared again once the next page finishes.
            clearHistoryOnLoad = true
            AppLogger.log(
                logTag,
                "clearWebViewDefaultErrorPage start hasLoadError=${errorState.hasLoadError} errorVisible=${errorState.errorView?.isVisible == true} webViewVisibility=${webView.visibility}"
            )
            // Loading is stopped first so no late callback from the failed load races the blank
            // page.
            webView.stopLoading()
            webView.clearHistory()
            webView.loadUrl("about:blank")
            AppLogger.log(
                logTag,
                "clearWebViewDefaultErrorPage done hasLoadError=${errorState.hasLoadError} errorVisible=${errorState.errorView?.isVisible == true} webViewVisibility=${webView.visibility}"
            )
        }
    }

    /**
     * Shows a chosen scene whose retry reloads the given URL. Unlike showError, it never loads
     * about:blank or clears history.
     */
    fun showSceneError(scene: WebViewErrorHelper.ErrorScene, url: String?) {
        cancelTimeout()
        loading = false
        errorState.hasLoadError = true
        AppLogger.log(
            logTag,
            "showSceneError before helper scene=${scene.name} retryUrl=${WebViewErrorHelper.classifyUrl(url)} currentUrl=${WebViewErrorHelper.classifyUrl(currentUrlProvider())} errorViewExists=${errorState.errorView != null}"
        )
        WebViewErrorHelper.showSceneErrorView(
            scene = scene,
            webView = webView,
            errorState = errorState,
            viewStub = errorViewStub,
            retryUrl = url,
            onRetry = { retry(it) },
        )
        AppLogger.log(
            logTag,
            "showSceneError after helper scene=${scene.name} hasLoadError=${errorState.hasLoadError} errorVisible=${errorState.errorView?.isVisible == true} webViewVisibility=${webView.visibility}"
        )
    }

    fun startMainFrameTimeout(url: String?) {
        cancelTimeout()
        // No timer runs while an error is showing, so retrying from the overlay must clear the
        // flag first.
        if (errorState.hasLoadError) {
            loading = false
            AppLogger.log(logTag, "startMainFrameTimeout ignored because an error page is already showing: url=${WebViewErrorHelper.classifyUrl(url)}")
            return
        }
        timeoutJob = scope.launchCoroutine {
            delay(timeoutMillis)
            // A load that finished or failed during the delay has already cleared loading, so the
            // timer does nothing.
            if (!loading) return@launchCoroutine
            // errorState is shared with WebViewErrorHelper, so it is checked again after the
            // delay.
            if (errorState.hasLoadError) {
                cancelTimeout()
                AppLogger.log(logTag, "timeout ignored because an error page is already showing: url=${WebViewErrorHelper.classifyUrl(url)}")
                return@launchCoroutine
            }
            AppLogger.log(logTag, "WebView main frame timeout after ${timeoutMillis}ms: url=${WebViewErrorHelper.classifyUrl(url)}")
            showError(WebViewErrorHelper.ErrorScene.TIMEOUT, clearDefaultPage = true)
        }
    }

    /**
     * Does nothing when no timer is pending. Nulling the field lets the next load arm a new timer.
     */
    fun cancelTimeout() {
        timeoutJob?.cancel()
        timeoutJob = null
    }
}
