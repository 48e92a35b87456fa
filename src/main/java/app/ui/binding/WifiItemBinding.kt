/*
 * Holds one Wi-Fi list row: a signal-level icon, a network name text and a lock icon. inflate
 * creates a row, adds it to parent only when asked, and defers to bind. bind resolves the three
 * views with requireViewById and throws IllegalArgumentException for a missing id.
 */
package app.ui.binding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout item_wifi. */
class WifiItemBinding(
    private val rootView: LinearLayout,
    val ivWifiSignalLevel: ImageView,
    val tvSSID: TextView,
    val ivLock: ImageView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): WifiItemBinding {
            // parent is passed only so the row gets its layout params; adding the row is left to
            // the next line.
            val root = inflater.inflate(R.layout.item_wifi, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: View): WifiItemBinding = WifiItemBinding(
            root as LinearLayout,
            root.requireViewById(R.id.ivWifiSignalLevel),
            root.requireViewById(R.id.tvSSID),
            root.requireViewById(R.id.ivLock),
        )
    }
}
