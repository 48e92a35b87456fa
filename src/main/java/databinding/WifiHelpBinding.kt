/*
 * Binds the wifi help layout. inflate creates it and passes the root to bind, which casts it to
 * LinearLayout and fetches the three text views with requireViewById; any missing id throws
 * IllegalArgumentException.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout wifi_help. */
class WifiHelpBinding(
    private val rootView: LinearLayout,
    val tvCheck1: TextView,
    val tvCheck2: TextView,
    val tvCheck3: TextView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): WifiHelpBinding {
            val root = inflater.inflate(R.layout.wifi_help, parent, false)
            // The root is inflated detached and added afterwards; with a null parent,
            // attachToParent has no effect.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: View): WifiHelpBinding = WifiHelpBinding(
            root as LinearLayout,
            root.requireViewById(R.id.tvCheck1),
            root.requireViewById(R.id.tvCheck2),
            root.requireViewById(R.id.tvCheck3),
        )
    }
}
