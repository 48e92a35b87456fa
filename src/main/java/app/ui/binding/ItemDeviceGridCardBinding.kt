/*
 * Binds a ConstraintLayout root with two ImageViews and a TextView. It is built either by inflate
 * or by bind on an existing view.
 */
package app.ui.binding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout item_device_grid_card (one device row of the Device tab's grid). */
class ItemDeviceGridCardBinding private constructor(
    private val rootView: ConstraintLayout,
    val ivDevice: ImageView,
    val tvDeviceName: TextView,
    val ivMore: ImageView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        /**
         * inflate inflates with attachToRoot false, adds the view to parent inside also when
         * asked, and then passes that same view to bind, so attachment comes before the id
         * lookups.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemDeviceGridCardBinding =
            bind(inflater.inflate(R.layout.item_device_grid_card, parent, false).also { if (attachToParent) parent?.addView(it) })

        /**
         * A missing id throws a NullPointerException from !!, and a root that is not a
         * ConstraintLayout fails the cast first.
         */
        @JvmStatic
        fun bind(view: View): ItemDeviceGridCardBinding = ItemDeviceGridCardBinding(
            view as ConstraintLayout, view.findViewById(R.id.iv_device)!!,
            view.findViewById(R.id.tv_device_name)!!, view.findViewById(R.id.iv_more)!!,
        )
    }
}
