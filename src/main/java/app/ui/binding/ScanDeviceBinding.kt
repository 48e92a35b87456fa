/*
 * Binds the add-device screen's views, including three nested blocks that have their own small
 * bindings. inflate creates the root and hands it to bind. bind looks up every view from the
 * top-level root, the children of the nested blocks included, and assembles ScanAnimation,
 * AcquireEmpty and TipBinding from those results. The constructor is public, so a caller can also
 * build the binding from views it already holds.
 */
package app.ui.binding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.airbnb.lottie.LottieAnimationView
import com.dratanex.iot.connect.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import databinding.TipBinding

/** Binds layout scan_device (the add-device screen). */
class ScanDeviceBinding(
    private val rootView: CoordinatorLayout,
    val refreshLayout: SmartRefreshLayout,
    val expandedContent: LinearLayout,
    val layoutScanAnimation: ScanAnimation,
    val rvScanDevice: RecyclerView,
    val layoutAcquireEmpty: AcquireEmpty,
    val layoutTip: TipBinding,
    val bottomSheet: LinearLayout,
    val gpTitle: View,
    val tvScanSubtitle: TextView,
    val ivResetSearch: ImageView,
    val tvResetSearch: TextView,
    val clContent: LinearLayout,
    val rvProductGroupList: RecyclerView,
    val rvProductItemList: RecyclerView,
) : ViewBinding {
    override fun getRoot(): CoordinatorLayout = rootView

    /** The scan animation block. */
    class ScanAnimation(private val rootView: FrameLayout, val ivScanDevice: LottieAnimationView) : ViewBinding {
        /**
         * Returns the block's container rather than the screen root, so visibility or layout
         * changes made through getRoot affect only this block.
         */
        override fun getRoot(): FrameLayout = rootView
    }

    /** The empty / blocked placeholder with its retry button. */
    class AcquireEmpty(private val rootView: LinearLayout, val btnRetry: Button) : ViewBinding {
        override fun getRoot(): LinearLayout = rootView
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): ScanDeviceBinding {
            val root = inflater.inflate(R.layout.scan_device, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: View): ScanDeviceBinding = ScanDeviceBinding(
            root as CoordinatorLayout,
            root.requireViewById(R.id.refreshLayout),
            root.requireViewById(R.id.expandedContent),
            ScanAnimation(root.requireViewById(R.id.layoutScanAnimation), root.requireViewById(R.id.ivScanDevice)),
            root.requireViewById(R.id.rvScanDevice),
            AcquireEmpty(root.requireViewById(R.id.layoutAcquireEmpty), root.requireViewById(R.id.btnRetry)),
            TipBinding(root.requireViewById(R.id.layoutTip), root.requireViewById(R.id.tipMessage)),
            root.requireViewById(R.id.bottomSheet),
            root.requireViewById(R.id.gpTitle),
            root.requireViewById(R.id.tvScanSubtitle),
            root.requireViewById(R.id.ivResetSearch),
            root.requireViewById(R.id.tvResetSearch),
            root.requireViewById(R.id.clContent),
            root.requireViewById(R.id.rvProductGroupList),
            root.requireViewById(R.id.rvProductItemList),
        )
    }
}
