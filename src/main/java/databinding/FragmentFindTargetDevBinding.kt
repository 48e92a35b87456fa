/*
 * Binds a FrameLayout page combining a StateLayout, a scanning Lottie view, a device RecyclerView,
 * a tip row with icon, text and action text, refresh text and icon, and an included empty-result
 * block. The included block is wrapped in its own LayoutFindEmptyBinding, so callers reach its
 * button through layoutEmptyResult rather than a second lookup. inflate and bind share the
 * requireViewById calls in bind.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.airbnb.lottie.LottieAnimationView
import com.dratanex.commonui.view.StateLayout
import com.dratanex.iot.connect.R
import databinding.LayoutFindEmptyBinding

/** Binds layout fragment_find_target_dev. */
class FragmentFindTargetDevBinding(
    private val rootView: FrameLayout,
    val stateLayout: StateLayout,
    val ivScanning: LottieAnimationView,
    val rvDevices: RecyclerView,
    val layoutEmptyResult: LayoutFindEmptyBinding,
    val tipContainer: LinearLayout,
    val ivTip: ImageView,
    val tvTip: TextView,
    val tvTipAction: TextView,
    val tvRefresh: TextView,
    val ivRefresh: ImageView,
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): FragmentFindTargetDevBinding {
            val root = inflater.inflate(R.layout.fragment_find_target_dev, parent, false)
            // Adds the root only when asked and a parent exists, keeping the returned root the
            // page rather than the parent.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The include is found by its include id and passed to LayoutFindEmptyBinding.bind, so
         * that view must be a LinearLayout containing actionButton or binding throws; any absent
         * id stops binding at the first requireViewById with IllegalArgumentException.
         */
        @JvmStatic
        fun bind(root: View): FragmentFindTargetDevBinding = FragmentFindTargetDevBinding(
            root as FrameLayout,
            root.requireViewById(R.id.stateLayout),
            root.requireViewById(R.id.ivScanning),
            root.requireViewById(R.id.rvDevices),
            LayoutFindEmptyBinding.bind(root.requireViewById(R.id.layoutEmptyResult)),
            root.requireViewById(R.id.tipContainer),
            root.requireViewById(R.id.ivTip),
            root.requireViewById(R.id.tvTip),
            root.requireViewById(R.id.tvTipAction),
            root.requireViewById(R.id.tvRefresh),
            root.requireViewById(R.id.ivRefresh),
        )
    }
}
