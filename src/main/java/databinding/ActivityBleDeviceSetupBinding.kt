/*
 * Inflates or binds the device setup layout, exposing its root frame and the frame that holds its
 * fragments.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout activity_ble_device_setup. */
class ActivityBleDeviceSetupBinding(
    private val rootView: FrameLayout,
    val fragmentContainer: FrameLayout,
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): ActivityBleDeviceSetupBinding {
            // Passing the parent gives the root layout params from it; the root is attached only
            // when attachToParent asks for it.
            val root = inflater.inflate(R.layout.activity_ble_device_setup, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * requireViewById throws when the id is missing, and the cast fails when the layout root
         * isn't a FrameLayout.
         */
        @JvmStatic
        fun bind(root: View): ActivityBleDeviceSetupBinding = ActivityBleDeviceSetupBinding(
            root as FrameLayout,
            root.requireViewById(R.id.fragmentContainer),
        )
    }
}
