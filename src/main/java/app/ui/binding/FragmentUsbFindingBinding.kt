/*
 * Holds the LinearLayout root of an inflated layout with a nested LinearLayout, two TextViews and
 * a plain View found by id. inflate and bind share one lookup path, so both fail the same way on a
 * missing id.
 */
package app.ui.binding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout fragment_usb_finding. */
class FragmentUsbFindingBinding(
    private val rootView: LinearLayout,
    val layoutTip: LinearLayout,
    val tvTip: TextView,
    val dividerTip: View,
    val tvHint: TextView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): FragmentUsbFindingBinding {
            val root = inflater.inflate(R.layout.fragment_usb_finding, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * dividerTip is typed as a plain View, so any view class behind that id passes; the other
         * three lookups cast to their declared types.
         */
        @JvmStatic
        fun bind(root: View): FragmentUsbFindingBinding = FragmentUsbFindingBinding(
            root as LinearLayout,
            root.requireViewById(R.id.layoutTip),
            root.requireViewById(R.id.tvTip),
            root.requireViewById(R.id.dividerTip),
            root.requireViewById(R.id.tvHint),
        )
    }
}
