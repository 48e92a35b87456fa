/*
 * Keeps references to a LinearLayout root and its two TextViews, one ImageView and one UButton.
 * inflate builds the tree and passes it to bind, which can also be given a view already inflated
 * elsewhere.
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
import com.dratanex.uikit.widget.UButton

/** Binds layout fragment_device_active. */
class DeviceActiveBinding(
    private val rootView: LinearLayout,
    val tvTitle: TextView,
    val tvDesc: TextView,
    val ivDevice: ImageView,
    val btnNext: UButton,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): DeviceActiveBinding {
            val root = inflater.inflate(R.layout.fragment_device_active, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * requireViewById takes its type from the constructor parameter, so an id bound to the
         * wrong kind of view fails with a ClassCastException here, not later when the view is
         * used.
         */
        @JvmStatic
        fun bind(root: View): DeviceActiveBinding = DeviceActiveBinding(
            root as LinearLayout,
            root.requireViewById(R.id.tvTitle),
            root.requireViewById(R.id.tvDesc),
            root.requireViewById(R.id.ivDevice),
            root.requireViewById(R.id.btnNext),
        )
    }
}
