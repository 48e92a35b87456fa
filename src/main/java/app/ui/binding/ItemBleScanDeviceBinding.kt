/*
 * Inflates one LinearLayout row and keeps its three TextViews. The constructor is private and no
 * bind exists, so inflate is the only way to build one.
 */
package app.ui.binding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout item_ble_scan_device (a row of the product test's BLE scan dialog). */
class ItemBleScanDeviceBinding private constructor(
    private val rootView: LinearLayout,
    val tvDeviceName: TextView,
    val tvDeviceMac: TextView,
    val tvConnect: TextView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemBleScanDeviceBinding {
            val root = inflater.inflate(R.layout.item_ble_scan_device, parent, false)
            if (attachToParent) parent?.addView(root)
            // The three TextView lookups share a type and are positional, so they must stay in the
            // order tv_device_name, tv_device_mac, tv_connect to match the constructor.
            return ItemBleScanDeviceBinding(root as LinearLayout, root.requireViewById(R.id.tv_device_name),
                root.requireViewById(R.id.tv_device_mac), root.requireViewById(R.id.tv_connect))
        }
    }
}
