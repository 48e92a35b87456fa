/*
 * Inflates or binds a LinearLayout holding one AppCompatTextView, with bind doing the single
 * lookup.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout empty_wifi_list. */
class EmptyWifiListBinding(
    private val rootView: LinearLayout,
    val tvRefresh: AppCompatTextView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): EmptyWifiListBinding {
            // attachToRoot is false: the parent only supplies LayoutParams, and the addView below
            // does any attaching.
            val root = inflater.inflate(R.layout.empty_wifi_list, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Uses findViewById with !!, so an absent tvRefresh id throws NullPointerException, not
         * the IllegalArgumentException that requireViewById raises in the other bindings here.
         */
        @JvmStatic
        fun bind(root: View): EmptyWifiListBinding = EmptyWifiListBinding(
            root as LinearLayout,
            root.findViewById(R.id.tvRefresh)!!,
        )
    }
}
