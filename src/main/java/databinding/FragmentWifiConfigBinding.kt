/*
 * Binds a LinearLayout root holding two UStateInputViews (ssidInputView and passwordInputView), a
 * UTermsView and a TextView, all resolved in bind.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R
import com.dratanex.uikit.widget.UStateInputView
import com.dratanex.uikit.widget.UTermsView

/** Binds layout fragment_wifi_config. */
class FragmentWifiConfigBinding(
    private val rootView: LinearLayout,
    val ssidInputView: UStateInputView,
    val passwordInputView: UStateInputView,
    val termsWifiPassword: UTermsView,
    val skipWifi: TextView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): FragmentWifiConfigBinding {
            val root = inflater.inflate(R.layout.fragment_wifi_config, parent, false)
            // Attaching happens here rather than in inflate so the returned view is the
            // LinearLayout root, which bind casts.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Every view is required: requireViewById throws IllegalArgumentException on an absent id,
         * and a root that is not a LinearLayout fails the cast.
         */
        @JvmStatic
        fun bind(root: View): FragmentWifiConfigBinding = FragmentWifiConfigBinding(
            root as LinearLayout,
            root.requireViewById(R.id.ssidInputView),
            root.requireViewById(R.id.passwordInputView),
            root.requireViewById(R.id.termsWifiPassword),
            root.requireViewById(R.id.skipWifi),
        )
    }
}
