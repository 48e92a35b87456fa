/*
 * Inflates one device row and holds its image and two text views, creating the binding only after
 * every id has been found.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout uikit_item_device_found: one page of the device-found dialog. */
class DeviceItemBinding private constructor(
    private val rootView: LinearLayout,
    val image: ImageView,
    val text: TextView,
    val mac: TextView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DeviceItemBinding {
            // attachToRoot is false, so the parent only provides LayoutParams and the returned
            // view is the row itself, not the parent; a null parent leaves the row without
            // LayoutParams.
            val view = inflater.inflate(R.layout.uikit_item_device_found, parent, false)
            // With a null parent, the ?. call skips attaching even when attachToParent is true.
            if (attachToParent) parent?.addView(view)
            // Each !! throws NullPointerException if the row lacks that id.
            return DeviceItemBinding(
                view as LinearLayout,
                view.findViewById(R.id.image)!!,
                view.findViewById(R.id.text)!!,
                view.findViewById(R.id.mac)!!,
            )
        }
    }
}
