package route

import app.ui.base.Typed

/** Routes of pages shown in a WebView. */
object PageRoute {
    /** UserWebViewActivity: the user agreement, privacy policy and personal-information pages. */
    object UserWebView : Typed {
        override val path: String = "/user/webview"
    }
}
