/*
 * Binds a LinearLayout root with one TextView and one ImageView. It is built either straight after
 * inflate or through bind on a tree built elsewhere, and both paths resolve the two children once.
 */
package app.ui.binding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout item_product_item. */
class ItemProductItemBinding(
    private val rootView: LinearLayout,
    val nameText: TextView,
    val productImage: ImageView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): ItemProductItemBinding {
            val root = inflater.inflate(R.layout.item_product_item, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Each lookup throws IllegalArgumentException when its id is missing, and
         * ClassCastException when the view behind it has another type.
         */
        @JvmStatic
        fun bind(root: View): ItemProductItemBinding = ItemProductItemBinding(
            root as LinearLayout,
            root.requireViewById(R.id.nameText),
            root.requireViewById(R.id.productImage),
        )
    }
}
