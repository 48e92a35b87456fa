/*
 * Binds a layout holding a device image and three text views, each paired with an
 * AppCompatImageView, for the stages named connect, Wi-Fi config and bind. inflate only creates
 * the tree and optionally attaches it, then defers to bind, so both entry points run the same
 * lookups. bind calls requireViewById for every view, which throws IllegalArgumentException on an
 * absent id, so a finished binding holds no null view.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout fragment_device_setting_up. */
class DeviceSettingUpBinding(
    private val rootView: LinearLayout,
    val wifiConnectDevImage: ImageView,
    val tvConnect: TextView,
    val ivConnectLoading: AppCompatImageView,
    val tvWifiConfig: TextView,
    val ivWifiConfigLoading: AppCompatImageView,
    val tvBind: TextView,
    val ivBindLoading: AppCompatImageView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): DeviceSettingUpBinding {
            val root = inflater.inflate(R.layout.fragment_device_setting_up, parent, false)
            // Attaching here rather than through inflate's attachToRoot keeps the returned view
            // the layout root, since LayoutInflater returns the parent when it attaches.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: View): DeviceSettingUpBinding = DeviceSettingUpBinding(
            root as LinearLayout,
            root.requireViewById(R.id.wifiConnectDevImage),
            root.requireViewById(R.id.tvConnect),
            root.requireViewById(R.id.ivConnectLoading),
            root.requireViewById(R.id.tvWifiConfig),
            root.requireViewById(R.id.ivWifiConfigLoading),
            root.requireViewById(R.id.tvBind),
            root.requireViewById(R.id.ivBindLoading),
        )
    }
}
