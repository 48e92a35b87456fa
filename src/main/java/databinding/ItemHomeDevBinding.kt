/*
 * Holds only the LinearLayout root of an inflated row; bind checks nothing but the root's type.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout item_home_dev (its callers use only the root). */
class ItemHomeDevBinding(private val rootView: LinearLayout) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): ItemHomeDevBinding {
            // With attachToRoot false the result is the row itself; a parent, if given, only
            // supplies LayoutParams.
            val root = inflater.inflate(R.layout.item_home_dev, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Any view whose class is not LinearLayout throws ClassCastException here.
         */
        @JvmStatic
        fun bind(root: View): ItemHomeDevBinding = ItemHomeDevBinding(root as LinearLayout)
    }
}
