/*
 * Binds the battery info page: a scrolling page with a health progress bar, status texts and
 * battery detail rows, under a top bar. bind first finds the included top bar and looks its
 * content, back button and loading text up inside it. It then finds the remaining views in the
 * root, and inflate just inflates the layout and binds it.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R
import com.dratanex.uikit.widget.UListItemView

/** Binds layout activity_pb610_battery_info (the PB610 battery page) and its top bar. */
class ActivityPb610BatteryInfoBinding private constructor(
    private val rootView: FrameLayout,
    val topBar: TopBar,
    val scrollView: ScrollView,
    val flProgressContainer: FrameLayout,
    val pbBatteryHealth: ProgressBar,
    val tvHealthPercent: TextView,
    val tvHealthStatus: TextView,
    val tvHealthWarning: TextView,
    val itemBatteryManufacturer: UListItemView,
    val itemBatteryModel: UListItemView,
    val itemProductionDate: UListItemView,
    val itemSeriesCount: UListItemView,
    val llCellInfoContainer: LinearLayout,
    val itemCellCycleCount: UListItemView,
    val itemRatedPower: UListItemView,
    val itemMaxChargePower: UListItemView,
    val itemMaxDischargePower: UListItemView,
    val itemTotalDischargeCapacity: UListItemView,
    val itemTotalDischargeDuration: UListItemView,
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    /** The page's top bar (layout layout_pb610_top_bar). */
    class TopBar(val root: View, val topBarContent: View, val ivBack: ImageView, val tvLoading: TextView)

    companion object {
        /**
         * Inflated without a parent, so the root's XML layout params aren't applied until it is
         * added to one.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityPb610BatteryInfoBinding =
            bind(inflater.inflate(R.layout.activity_pb610_battery_info, null, false))

        @JvmStatic
        fun bind(view: View): ActivityPb610BatteryInfoBinding {
            // The top bar's children are searched within it, not the whole page, so only views
            // inside the bar can match those ids.
            val bar = view.findViewById<View>(R.id.top_bar)!!
            // Arguments are positional and must follow the constructor's order. Each !! throws a
            // NullPointerException on a missing id, and a view of another class fails the cast.
            return ActivityPb610BatteryInfoBinding(
                view as FrameLayout,
                TopBar(bar, bar.findViewById(R.id.top_bar_content)!!, bar.findViewById(R.id.iv_back)!!, bar.findViewById(R.id.tv_loading)!!),
                view.findViewById(R.id.scroll_view)!!, view.findViewById(R.id.fl_progress_container)!!,
                view.findViewById(R.id.pb_battery_health)!!, view.findViewById(R.id.tv_health_percent)!!,
                view.findViewById(R.id.tv_health_status)!!, view.findViewById(R.id.tv_health_warning)!!,
                view.findViewById(R.id.item_battery_manufacturer)!!, view.findViewById(R.id.item_battery_model)!!,
                view.findViewById(R.id.item_production_date)!!, view.findViewById(R.id.item_series_count)!!,
                view.findViewById(R.id.ll_cell_info_container)!!, view.findViewById(R.id.item_cell_cycle_count)!!,
                view.findViewById(R.id.item_rated_power)!!, view.findViewById(R.id.item_max_charge_power)!!,
                view.findViewById(R.id.item_max_discharge_power)!!, view.findViewById(R.id.item_total_discharge_capacity)!!,
                view.findViewById(R.id.item_total_discharge_duration)!!,
            )
        }
    }
}
