/*
 * Holds the main screen's tab pager and its bottom tab bar, both found in the inflated root.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.dratanex.iot.connect.R
import tabs.BottomTabBar

/** Binds layout activity_main: the tab pager and the bottom bar. */
class ActivityMainBinding private constructor(
    private val rootView: LinearLayout,
    val vpMain: ViewPager2,
    val navBottom: BottomTabBar,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Inflates against the parent for layout params, adds the root only when attachToParent is
         * true, then binds.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): ActivityMainBinding {
            val root = inflater.inflate(R.layout.activity_main, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Each !! throws a NullPointerException on a missing id, and a view of another class fails
         * with a ClassCastException.
         */
        @JvmStatic
        fun bind(view: View): ActivityMainBinding = ActivityMainBinding(
            view as LinearLayout,
            view.findViewById<ViewPager2>(R.id.vp_main)!!,
            view.findViewById<BottomTabBar>(R.id.nav_bottom)!!,
        )
    }
}
