/*
 * Forwards page start, finish and error events to activity.loadStateController and re-arms the JS
 * bridge hook on every page start. It also turns the WebView background white once a visited URL
 * reaches the feedback page. Clicked http or https links stay in the WebView only when
 * WebViewErrorHelper.isAllowedUrl accepts them, and other web links open in an external app. Links
 * with any other scheme are left to the WebView.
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
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.bridge.WebViewErrorHelper

/**
 * FeedbackWebViewActivity 的 WebViewClient
 * 负责页面加载生命周期管理和 URL 拦截
 */
class FeedbackWebViewClient(val activity: FeedbackWebViewActivity) : WebViewClient() {
    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        super.doUpdateVisitedHistory(view, url, isReload)
        // 进入反馈页时设置 WebView 背景色
        if (url != null && url.contains("feedback-h5/feedback")) {
            // The match is a substring test, so the feedback path followed by a query or a longer
            // suffix also turns the background white.
            activity.webView.setBackgroundColor(activity.getColor(R.color.white))
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        activity.loadStateController.onPageFinished(url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        activity.loadStateController.onPageStarted(url)
        // The safe call means that with no jsBridge the page still loads, just without the hook.
        activity.jsBridge?.rearmHook()
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        activity.loadStateController.onReceivedError(request, error)
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        super.onReceivedHttpError(view, request, errorResponse)
        activity.loadStateController.onReceivedHttpError(request, errorResponse)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // Example: an allowed https URL returns false and loads here, a disallowed one opens
        // externally, and "mailto:x" skips this branch and also returns false.
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            if (WebViewErrorHelper.isAllowedUrl(url)) {
                return false
            }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            activity.startActivity(intent)
            return true
        }
        return false
    }
}
