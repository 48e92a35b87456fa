/*
 * Inflates a LinearLayout root and, in one step, resolves its ImageView, two LinearLayouts, a
 * TextView and a RecyclerView by id. The constructor is private and there is no bind, so each
 * instance owns a freshly inflated tree.
 */
package app.ui.binding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout dialog_ble_scan_device (the product test's BLE scan dialog). */
class DialogBleScanDeviceBinding private constructor(
    private val rootView: LinearLayout,
    val ivClose: ImageView,
    val llScanning: LinearLayout,
    val llEmpty: LinearLayout,
    val tvRetry: TextView,
    val rvDeviceList: RecyclerView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DialogBleScanDeviceBinding {
            val root = inflater.inflate(R.layout.dialog_ble_scan_device, parent, false)
            if (attachToParent) parent?.addView(root)
            // Arguments are positional and follow the constructor order. The two LinearLayout
            // lookups share a type, so swapping their ids would still compile and bind the wrong
            // sections.
            return DialogBleScanDeviceBinding(root as LinearLayout, root.requireViewById(R.id.iv_close), root.requireViewById(R.id.ll_scanning),
                root.requireViewById(R.id.ll_empty), root.requireViewById(R.id.tv_retry), root.requireViewById(R.id.rv_device_list))
        }
    }
}
