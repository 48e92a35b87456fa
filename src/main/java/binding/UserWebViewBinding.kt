/*
 * Holds the web page screen's root, the scroll view around the WebView, the WebView itself and a
 * ViewStub for the error view. inflate passes no parent, so the root has no container layout
 * params. Each lookup's !! throws NullPointerException if an id is missing.
 */
package binding

import android.view.LayoutInflater
import android.view.ViewStub
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.core.widget.NestedScrollView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout activity_user_web_view: the page's WebView in its scroll view and the error-view stub. */
class UserWebViewBinding private constructor(
    private val rootView: FrameLayout,
    val scrollView: NestedScrollView,
    val webView: WebView,
    val vsError: ViewStub,
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): UserWebViewBinding {
            val view = inflater.inflate(R.layout.activity_user_web_view, null, false)
            return UserWebViewBinding(
                view as FrameLayout,
                view.findViewById(R.id.scrollView)!!,
                view.findViewById(R.id.webView)!!,
                view.findViewById(R.id.vsError)!!,
            )
        }
    }
}
