/*
 * Inflates the account merge page's layout and holds its root frame, its WebView and its
 * error-view stub.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout activity_account_merge_web: the merge page's WebView and its error-view stub. */
class ActivityAccountMergeWebBinding private constructor(
    private val rootView: FrameLayout,
    val webView: WebView,
    val errorStub: ViewStub,
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityAccountMergeWebBinding {
            // Inflated with no parent, so the root's XML layout params aren't applied until it is
            // added to a parent. A missing id throws a NullPointerException.
            val view = inflater.inflate(R.layout.activity_account_merge_web, null, false)
            return ActivityAccountMergeWebBinding(
                view as FrameLayout,
                view.findViewById(R.id.webView)!!,
                view.findViewById(R.id.errorStub)!!,
            )
        }
    }
}
