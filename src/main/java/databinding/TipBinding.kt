package databinding

import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding

/** Binds the tip block of layout scan_device (id layoutTip). */
class TipBinding(private val rootView: FrameLayout, val tipMessage: TextView) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView
}
