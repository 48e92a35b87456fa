/*
 * Handles back presses for the web screen, enabled from construction. A visible error view or an
 * empty history closes the activity, and otherwise the web view goes back one page.
 */
package com.dratanex.iot.connect.ui.user

import androidx.activity.OnBackPressedCallback

class WebViewBackPressCallback(
    val activity: UserWebViewActivity
) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        // While the error view shows, the activity closes without stepping back through the web
        // history.
        if (activity.loadStateController.isErrorVisible) {
            activity.finish()
        } else {
            val binding = activity.getSubBinding()
            if (binding.webView.canGoBack()) {
                val binding = activity.getSubBinding()
                binding.webView.goBack()
            } else {
                activity.finish()
            }
        }
    }
}
