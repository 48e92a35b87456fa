/*
 * Binds activity_pb610_settings under a FrameLayout root. It covers the top bar, the scroll view
 * with its page title, the rows for device name, model, language, serial number, battery info, log
 * record and factory reset, and the delete-device button. Each property is resolved once, in
 * declaration order, when inflate constructs the binding. v checks every lookup with !!, so a
 * missing id throws NullPointerException there.
 */
package app.ui.binding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R
import com.dratanex.uikit.widget.UListItemView

/** Binds layout activity_pb610_settings (the PB610 settings page) and its top bar. */
class ActivityPb610SettingsBinding private constructor(private val rootView: FrameLayout) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    /**
     * T is inferred from each property's declared type; if the view with that id is of another
     * class, the implicit cast throws ClassCastException.
     */
    private fun <T : View> v(id: Int): T = rootView.findViewById(id)!!

    /**
     * TopBar finds clTopBar, ivBack and tvTitle from the top_bar view, not the page root, so those
     * ids must lie within it.
     */
    val topBar = TopBar(v(R.id.top_bar))
    val scrollView: ScrollView = v(R.id.scroll_view)
    val tvPageTitle: TextView = v(R.id.tv_page_title)
    /**
     * The rows are typed as UListItemView, so the layout must declare each of them as that widget.
     */
    val llDeviceName: UListItemView = v(R.id.ll_device_name)
    val llDeviceModel: UListItemView = v(R.id.ll_device_model)
    val llDeviceLanguage: UListItemView = v(R.id.ll_device_language)
    val llSerialNumber: UListItemView = v(R.id.ll_serial_number)
    val llBatteryInfo: UListItemView = v(R.id.ll_battery_info)
    val llLogRecord: UListItemView = v(R.id.ll_log_record)
    val llFactoryReset: UListItemView = v(R.id.ll_factory_reset)
    val btnDeleteDevice: Button = v(R.id.btn_delete_device)

    /** The top bar (layout layout_pb610_top_bar); clTopBar is its content row. */
    class TopBar(val root: View) {
        val clTopBar: View = root.findViewById(R.id.top_bar_content)!!
        val ivBack: ImageView = root.findViewById(R.id.iv_back)!!
        val tvTitle: TextView = root.findViewById(R.id.tv_title)!!
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityPb610SettingsBinding =
            ActivityPb610SettingsBinding(inflater.inflate(R.layout.activity_pb610_settings, null, false) as FrameLayout)
    }
}
