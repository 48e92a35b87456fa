/*
 * Binds activity_pb610_charge_mode under a FrameLayout root: the top bar, the scroll view, the
 * standard and smart mode cards, and the two marks that show which mode is selected. The
 * properties are looked up in declaration order while inflate builds the instance, each through v.
 * TopBar then finds the content row, title and back button inside the top_bar view.
 */
package app.ui.binding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout activity_pb610_charge_mode (the PB610 charge-mode page) and its top bar. */
class ActivityPb610ChargeModeBinding private constructor(private val rootView: FrameLayout) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    /**
     * The !! turns a missing id into a NullPointerException during construction. T comes from each
     * property's declared type, so a view of another class throws ClassCastException.
     */
    private fun <T : View> v(id: Int): T = rootView.findViewById(id)!!

    /**
     * TopBar searches from the top_bar view, not the page root, so its ids must lie inside that
     * subtree.
     */
    val topBar = TopBar(v(R.id.top_bar))
    val scrollView: ScrollView = v(R.id.scroll_view)
    val cvStandardMode: View = v(R.id.cv_standard_mode)
    val cvSmartMode: View = v(R.id.cv_smart_mode)
    val ivStandardModeSelected: ImageView = v(R.id.iv_standard_mode_selected)
    val ivSmartModeSelected: ImageView = v(R.id.iv_smart_mode_selected)

    /** layout_pb610_top_bar. */
    class TopBar(val root: View) {
        val topBarLayout: View = root.findViewById(R.id.top_bar_content)!!
        val title: TextView = root.findViewById(R.id.tv_title)!!
        val backButton: ImageView = root.findViewById(R.id.iv_back)!!
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityPb610ChargeModeBinding =
            ActivityPb610ChargeModeBinding(inflater.inflate(R.layout.activity_pb610_charge_mode, null, false) as FrameLayout)
    }
}
