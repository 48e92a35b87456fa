/*
 * Binds a ConstraintLayout root holding one AppCompatImageView, through inflate or through bind on
 * an existing view.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout fragment_ble_connect. */
class FragmentBleConnectBinding(
    private val rootView: ConstraintLayout,
    val ivDeviceImage: AppCompatImageView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): FragmentBleConnectBinding {
            // Inflated unattached so the result is the layout's own root, which bind then casts;
            // with a null parent no LayoutParams are made.
            val root = inflater.inflate(R.layout.fragment_ble_connect, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * requireViewById throws IllegalArgumentException for an absent id, and the cast throws
         * ClassCastException for a root that is not a ConstraintLayout.
         */
        @JvmStatic
        fun bind(root: View): FragmentBleConnectBinding = FragmentBleConnectBinding(
            root as ConstraintLayout,
            root.requireViewById(R.id.ivDeviceImage),
        )
    }
}
