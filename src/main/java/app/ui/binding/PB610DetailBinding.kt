/*
 * Wraps the inflated PB610 detail screen so callers reach its views as typed properties. The
 * companion's inflate builds the root view, and construction then runs the property initializers
 * in declaration order, each resolving one id under the root. The nested TopBar, PortInfo and
 * CommonSettings holders do the same inside the subtree of an included layout, and PortInfo in
 * turn builds three Port holders. Every lookup happens once, while the binding is built, so a
 * missing id or a mismatched view type fails there rather than on later use.
 */
package app.ui.binding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.viewbinding.ViewBinding
import com.airbnb.lottie.LottieAnimationView
import com.dratanex.iot.connect.R
import com.google.android.material.imageview.ShapeableImageView

/** Binds layout activity_pb610_detail (the PB610 detail screen), its top bar, port rows and settings rows. */
class PB610DetailBinding private constructor(private val rootView: FrameLayout) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    /**
     * Finds id anywhere under the root and casts it to the type the receiving property declares. A
     * missing id throws NullPointerException from the !!, and a view of another class throws
     * ClassCastException, both during construction.
     */
    private fun <T : View> v(id: Int): T = rootView.findViewById(id)!!

    /**
     * These initializers run top to bottom during construction; v only reads rootView, which the
     * constructor sets first, so their order among themselves does not matter.
     */
    val topBar = TopBar(v(R.id.top_bar))
    val scrollView: ScrollView = v(R.id.scroll_view)
    val flProductImage: FrameLayout = v(R.id.fl_product_image)
    val ivScreenBg: ImageView = v(R.id.iv_screen_bg)
    val ivScreen: ShapeableImageView = v(R.id.iv_screen)
    val ivProductMain: ImageView = v(R.id.iv_product_main)
    val ivProductMainInput: ImageView = v(R.id.iv_product_main_input)
    val ivProductInput: ImageView = v(R.id.iv_product_input)
    val ivProductPower: ImageView = v(R.id.iv_product_power)
    val ivProductPowerLottie: LottieAnimationView = v(R.id.iv_product_power_lottie)
    val ivProductMainShadow: ImageView = v(R.id.iv_product_main_shadow)
    val imageViewDratanex: ImageView = v(R.id.image_view_dratanex)
    val llConnected: LinearLayout = v(R.id.ll_connected)
    val ivConnected: ImageView = v(R.id.iv_connected)
    val tvConnected: TextView = v(R.id.tv_connected)
    val llUnConnect: LinearLayout = v(R.id.ll_un_connect)
    val ivUnConnect: ImageView = v(R.id.iv_un_connect)
    val tvUnConnect: TextView = v(R.id.tv_un_connect)
    val tvConnect: TextView = v(R.id.tv_connect)
    val llConnecting: LinearLayout = v(R.id.ll_connecting)
    val ivConnecting: LottieAnimationView = v(R.id.iv_connecting)
    val pbConnecting: ProgressBar = v(R.id.pb_connecting)
    val tvConnecting: TextView = v(R.id.tv_connecting)
    val llInfoCards: LinearLayout = v(R.id.ll_info_cards)
    val tvSocPercent: TextView = v(R.id.tv_soc_percent)
    val ivPowerIcon: ImageView = v(R.id.iv_power_icon)
    val pbSoc: ProgressBar = v(R.id.pb_soc)
    val llSocBottomInfo: LinearLayout = v(R.id.ll_soc_bottom_info)
    val tvChargeStatus: TextView = v(R.id.tv_charge_status)
    val tvEstimatedTime: TextView = v(R.id.tv_estimated_time)
    val ivTempIcon: ImageView = v(R.id.iv_temp_icon)
    val tvTemperature: TextView = v(R.id.tv_temperature)
    val tvTemperatureFahrenheit: TextView = v(R.id.tv_temperature_fahrenheit)
    val tvTempWarning: TextView = v(R.id.tv_temp_warning)
    val ivTempRuler: ImageView = v(R.id.iv_temp_ruler)
    val llWarning: LinearLayout = v(R.id.ll_warning)
    /**
     * The include's root is handed on, and the holder searches only inside it, so a view elsewhere
     * on the screen that uses the same id cannot be picked up.
     */
    val includePortInfo = PortInfo(v(R.id.include_port_info))
    val includeCommonSettings = CommonSettings(v(R.id.include_common_settings))

    /** layout_pb610_top_bar. */
    class TopBar(val root: View) {
        val ivBack: ImageView = root.findViewById(R.id.iv_back)!!
        val tvTitle: TextView = root.findViewById(R.id.tv_title)!!
        val ivRight: ImageView = root.findViewById(R.id.iv_right)!!
    }

    class PortInfo(val root: View) {
        val cvPower: View = root.findViewById(R.id.cv_power)!!
        val tvTotalInputPower: TextView = root.findViewById(R.id.tv_total_input_power)!!
        val tvTotalOutputPower: TextView = root.findViewById(R.id.tv_total_output_power)!!
        /**
         * The three ports share one holder class and one set of ids. Each Port searches only below
         * its own include root, so the C1, C2 and A holders get separate views.
         */
        val includePortC1 = Port(root.findViewById(R.id.include_port_c1)!!)
        val includePortC2 = Port(root.findViewById(R.id.include_port_c2)!!)
        val includePortA = Port(root.findViewById(R.id.include_port_a)!!)
    }

    /** item_pb610_detail_port. */
    class Port(val root: View) {
        val portNameText: TextView = root.findViewById(R.id.port_name_text)!!
        val powerIcon: ImageView = root.findViewById(R.id.power_icon)!!
        val powerText: TextView = root.findViewById(R.id.power_text)!!
        val powerW: TextView = root.findViewById(R.id.power_w)!!
    }

    /**
     * Holder for the included settings block, exposing its rows, the screen preview image and the
     * low-current switch.
     */
    class CommonSettings(val root: View) {
        val llChargingMode: View = root.findViewById(R.id.ll_charging_mode)!!
        val llScreenSet: View = root.findViewById(R.id.ll_screen_set)!!
        val ivScreenPreview: ImageView = root.findViewById(R.id.iv_screen_preview)!!
        val llLowCurrentMode: View = root.findViewById(R.id.ll_low_current_mode)!!
        val switchLowCurrentMode: SwitchCompat = root.findViewById(R.id.switch_low_current_mode)!!
        val llPowerInfo: View = root.findViewById(R.id.ll_power_info)!!
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PB610DetailBinding {
            // Passing parent with attach false lets the inflater build layout params from parent
            // without adding the view. The next line adds it only when attachToParent is true and
            // parent is non-null; otherwise the view stays detached.
            val root = inflater.inflate(R.layout.activity_pb610_detail, parent, false)
            if (attachToParent) parent?.addView(root)
            // The cast requires the layout's root element to be a FrameLayout; any other root
            // throws ClassCastException.
            return PB610DetailBinding(root as FrameLayout)
        }
    }
}
