/*
 * Binds a layout with a title and two device slots, each made of a description text, an ImageView
 * and a LottieAnimationView, and exposes them as typed properties. Both inflate and bind end in
 * the same requireViewById lookups, which throw IllegalArgumentException for an absent id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.airbnb.lottie.LottieAnimationView
import com.dratanex.iot.connect.R

/** Binds layout device_setup_pair_active_all_in_one. */
class DeviceSetupPairActiveAllInOneBinding(
    private val rootView: LinearLayout,
    val tvTitle: TextView,
    val tvDesc1: TextView,
    val ivDevice1: ImageView,
    val lottieDevice1: LottieAnimationView,
    val tvDesc2: TextView,
    val ivDevice2: ImageView,
    val lottieDevice2: LottieAnimationView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): DeviceSetupPairActiveAllInOneBinding {
            val root = inflater.inflate(R.layout.device_setup_pair_active_all_in_one, parent, false)
            // Attaching by addView after inflating with attachToRoot false keeps the returned root
            // the inflated view; LayoutInflater returns the parent instead when told to attach.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Arguments are evaluated in order, so the first absent id stops binding; the root cast
         * throws ClassCastException when the view is not a LinearLayout.
         */
        @JvmStatic
        fun bind(root: View): DeviceSetupPairActiveAllInOneBinding = DeviceSetupPairActiveAllInOneBinding(
            root as LinearLayout,
            root.requireViewById(R.id.tvTitle),
            root.requireViewById(R.id.tvDesc1),
            root.requireViewById(R.id.ivDevice1),
            root.requireViewById(R.id.lottieDevice1),
            root.requireViewById(R.id.tvDesc2),
            root.requireViewById(R.id.ivDevice2),
            root.requireViewById(R.id.lottieDevice2),
        )
    }
}
