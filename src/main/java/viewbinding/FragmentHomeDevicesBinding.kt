/*
 * Wraps the device tab layout so callers reach each child as a typed, non-null property instead of
 * looking it up by id. inflate creates the view tree and passes it to bind. bind casts the root to
 * ConstraintLayout and finds every child by id. A missing id fails at once with a
 * NullPointerException, so the layout's ids and the constructor's parameter order must stay in
 * step.
 */
package viewbinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.dratanex.iot.connect.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/** Binds layout fragment_home_devices (the Device tab). */
class FragmentHomeDevicesBinding private constructor(
    private val rootView: ConstraintLayout,
    val tvDevicesName: TextView,
    val ivToggleView: ImageView,
    val ivAddDevice: ImageView,
    val refreshLayout: SmartRefreshLayout,
    val rvDevices: RecyclerView,
    val vpDevices: ViewPager2,
    val llEmptyDevice: LinearLayout,
    val viewBottomOverlay: View,
    val flPageIndicator: FrameLayout,
    val viewIndicatorThumb: View,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        /**
         * The view is inflated with attachToRoot false and added to parent by hand, so the
         * returned root is always the inflated view itself. When attachToParent is true but parent
         * is null, nothing is attached.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentHomeDevicesBinding =
            bind(inflater.inflate(R.layout.fragment_home_devices, parent, false).also { if (attachToParent) parent?.addView(it) })

        /**
         * Arguments are positional and must follow the constructor's order. A root that is not a
         * ConstraintLayout fails here with a ClassCastException.
         */
        @JvmStatic
        fun bind(view: View): FragmentHomeDevicesBinding = FragmentHomeDevicesBinding(
            view as ConstraintLayout,
            view.findViewById<TextView>(R.id.tv_devices_name)!!, view.findViewById<ImageView>(R.id.iv_toggle_view)!!,
            view.findViewById<ImageView>(R.id.iv_add_device)!!, view.findViewById<SmartRefreshLayout>(R.id.refresh_layout)!!,
            view.findViewById<RecyclerView>(R.id.rv_devices)!!, view.findViewById<ViewPager2>(R.id.vp_devices)!!,
            view.findViewById<LinearLayout>(R.id.ll_empty_device)!!, view.findViewById<View>(R.id.view_bottom_overlay)!!,
            view.findViewById<FrameLayout>(R.id.fl_page_indicator)!!, view.findViewById<View>(R.id.view_indicator_thumb)!!,
        )
    }
}
