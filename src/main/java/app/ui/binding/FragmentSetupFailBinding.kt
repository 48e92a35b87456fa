/*
 * Binds a LinearLayout root together with one ImageView and one TextView. It is reached either
 * through inflate, which creates the tree first, or directly through bind on an existing tree.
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

/** Binds layout fragment_setup_fail. */
class FragmentSetupFailBinding(
    private val rootView: LinearLayout,
    val ivTip: ImageView,
    val tvContent: TextView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): FragmentSetupFailBinding {
            val root = inflater.inflate(R.layout.fragment_setup_fail, parent, false)
            // Passing false to the inflater and adding here keeps the returned view the layout's
            // own root even when attaching, which bind needs for its LinearLayout cast.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: View): FragmentSetupFailBinding = FragmentSetupFailBinding(
            root as LinearLayout,
            root.requireViewById(R.id.ivTip),
            root.requireViewById(R.id.tvContent),
        )
    }
}
