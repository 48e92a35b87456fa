/*
 * Binds a ConstraintLayout root with two AppCompatImageViews and two AppCompatTextViews; inflate
 * creates the tree and optionally adds it to the parent, then hands it to bind, which resolves
 * every view with requireViewById.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout fragment_device_setup_tip. */
class FragmentDeviceSetupTipBinding(
    private val rootView: ConstraintLayout,
    val ivProductImage: AppCompatImageView,
    val ivStatusIcon: AppCompatImageView,
    val tvDesc: AppCompatTextView,
    val tvTip: AppCompatTextView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): FragmentDeviceSetupTipBinding {
            val root = inflater.inflate(R.layout.fragment_device_setup_tip, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Views are fetched in argument order, so binding stops at the first absent id with
         * IllegalArgumentException.
         */
        @JvmStatic
        fun bind(root: View): FragmentDeviceSetupTipBinding = FragmentDeviceSetupTipBinding(
            root as ConstraintLayout,
            root.requireViewById(R.id.ivProductImage),
            root.requireViewById(R.id.ivStatusIcon),
            root.requireViewById(R.id.tvDesc),
            root.requireViewById(R.id.tvTip),
        )
    }
}
