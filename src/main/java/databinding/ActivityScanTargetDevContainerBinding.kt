/*
 * Wraps the FrameLayout root of an inflated container layout, binding no child views, and is built
 * only through inflate.
 */
package databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout activity_scan_target_dev_container (ScanTargetDevActivity's fragment container). */
class ActivityScanTargetDevContainerBinding(private val rootView: FrameLayout) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        /**
         * The result is cast to FrameLayout, so inflation throws ClassCastException if the
         * layout's root element is another type.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityScanTargetDevContainerBinding =
            ActivityScanTargetDevContainerBinding(inflater.inflate(R.layout.activity_scan_target_dev_container, null, false) as FrameLayout)
    }
}
