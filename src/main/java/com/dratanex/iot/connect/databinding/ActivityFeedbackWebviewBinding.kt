/*
 * Inflates activity_feedback_webview without a parent and holds its FrameLayout root, the WebView
 * and the error ViewStub.
 */
package com.dratanex.iot.connect.databinding

import android.view.LayoutInflater
import android.view.ViewStub
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout activity_feedback_webview: the feedback page's WebView and its error-view stub. */
class ActivityFeedbackWebviewBinding private constructor(
    private val rootView: FrameLayout,
    val webView: WebView,
    val vsError: ViewStub,
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityFeedbackWebviewBinding {
            // With no parent, the XML root's layout params are not resolved here.
            val view = inflater.inflate(R.layout.activity_feedback_webview, null, false)
            // requireViewById throws if an id is missing; the cast fails unless the root is a
            // FrameLayout.
            return ActivityFeedbackWebviewBinding(view as FrameLayout, view.requireViewById(R.id.webView), view.requireViewById(R.id.vsError))
        }
    }
}
