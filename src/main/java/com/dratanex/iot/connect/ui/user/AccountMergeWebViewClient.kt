/*
 * Routes the WebView callbacks of the account-merge page to the activity's load state controller.
 * Page start, page finish, network errors and HTTP errors each go to the controller method of the
 * same name. Every page start also rearms the activity's bridge hook, so the hook is set up again
 * for each new page. Links are decided in shouldOverrideUrlLoading: rejected http(s) links go to
 * an external app, and all other URLs load inside the WebView.
 */
package com.dratanex.iot.connect.ui.user

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dratanex.iot.connect.bridge.WebViewErrorHelper

/**
 * WebViewClient for [AccountMergeWebActivity]: forwards page lifecycle and errors to its load
 * state controller and opens http(s) links that are not allowed in an external app.
 */
class AccountMergeWebViewClient(val activity: AccountMergeWebActivity) :
    WebViewClient() {

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        activity.loadStateController.onPageStarted(url)
        // If bridge is null, the safe call skips this step and the page still loads.
        activity.bridge?.rearmHook()
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        activity.loadStateController.onPageFinished(url)
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?,
    ) {
        super.onReceivedError(view, request, error)
        activity.loadStateController.onReceivedError(request, error)
    }

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?,
    ) {
        super.onReceivedHttpError(view, request, errorResponse)
        activity.loadStateController.onReceivedHttpError(request, errorResponse)
    }

    /**
     * The framework's default request-based overload calls this String version, so link clicks
     * from both paths reach this check.
     */
    @Suppress("OVERRIDE_DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // Returning false lets the WebView load the URL itself; a null URL takes that path.
        if (url == null) return false
        // Only http and https links are checked: a custom scheme link falls through to false and
        // is left to the WebView.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            if (!WebViewErrorHelper.isAllowedUrl(url)) {
                // Returning true after starting the external activity stops the WebView from also
                // loading the rejected page. startActivity throws if no installed app handles the
                // intent.
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                return true
            }
        }
        return false
    }
}
