package databinding

import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding

/** Binds the tip block of layout scan_device (id layoutTip). */
class TipBinding(private val rootView: FrameLayout) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView
}
