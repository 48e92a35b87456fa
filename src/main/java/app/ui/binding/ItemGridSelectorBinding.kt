/*
 * Wraps the LinearLayout root of an inflated layout without binding any child view.
 */
package app.ui.binding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout item_grid_selector (its callers use only the root). */
class ItemGridSelectorBinding(private val rootView: LinearLayout) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): ItemGridSelectorBinding {
            // attachToRoot false keeps the return value the layout's own root, not parent.
            val root = inflater.inflate(R.layout.item_grid_selector, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * bind only casts, so it performs no lookups; a root of any other type throws
         * ClassCastException.
         */
        @JvmStatic
        fun bind(root: View): ItemGridSelectorBinding = ItemGridSelectorBinding(root as LinearLayout)
    }
}
