/*
 * Wraps a layout whose root is itself a TextView, so no child lookup is needed.
 */
package app.ui.binding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout item_scan_device. */
class ItemScanDeviceBinding(
    private val rootView: TextView,
) : ViewBinding {
    override fun getRoot(): TextView = rootView
    /**
     * tvName returns the root, not a child, so text set through tvName or through getRoot lands on
     * the same view.
     */
    val tvName: TextView get() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): ItemScanDeviceBinding {
            val root = inflater.inflate(R.layout.item_scan_device, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The cast throws ClassCastException if the layout root is not a TextView.
         */
        @JvmStatic
        fun bind(root: View): ItemScanDeviceBinding = ItemScanDeviceBinding(
            root as TextView,
        )
    }
}
