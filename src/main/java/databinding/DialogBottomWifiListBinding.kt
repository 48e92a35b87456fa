/*
 * Binds a dialog layout with a close icon, a help text, a RecyclerView and a ViewStub under a
 * LinearLayout root, resolving all four with requireViewById so an absent id throws
 * IllegalArgumentException.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout dialog_bottom_wifi_list. */
class DialogBottomWifiListBinding(
    private val rootView: LinearLayout,
    val ivClose: ImageView,
    val tvHelp: TextView,
    val rvWifiList: RecyclerView,
    val stubEmpty: ViewStub,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): DialogBottomWifiListBinding {
            val root = inflater.inflate(R.layout.dialog_bottom_wifi_list, parent, false)
            // Does nothing when parent is null, even if attachToParent is true.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * stubEmpty keeps pointing at the ViewStub itself; after ViewStub.inflate the stub leaves
         * the hierarchy, so the inflated view must be taken from that call's return value.
         */
        @JvmStatic
        fun bind(root: View): DialogBottomWifiListBinding = DialogBottomWifiListBinding(
            root as LinearLayout,
            root.requireViewById(R.id.ivClose),
            root.requireViewById(R.id.tvHelp),
            root.requireViewById(R.id.rvWifiList),
            root.requireViewById(R.id.stubEmpty),
        )
    }
}
