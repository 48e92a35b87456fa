/*
 * Wraps an already-inflated dialog view, exposing its ViewPager2 and indicator LinearLayout, with
 * bind as the only entry point.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.dratanex.iot.connect.R

/** Binds layout uikit_dialog_device_found: the device pager and its indicator dots. */
class DialogDeviceFoundBinding private constructor(
    private val rootView: LinearLayout,
    @JvmField val pager: ViewPager2,
    @JvmField val indicator: LinearLayout,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): DialogDeviceFoundBinding = DialogDeviceFoundBinding(
            view as LinearLayout,
            view.findViewById(R.id.pager)!!,
            view.findViewById(R.id.indicator)!!,
        )
    }
}
