/*
 * Binds a LinearLayout root with a nested LinearLayout, an ImageView and two TextViews. rootView
 * is public, so the root is reachable both as rootView and through getRoot.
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

/** Binds layout item_data: a card with an icon, a name and a description. */
class ItemDataBinding(
    val rootView: LinearLayout,
    val cardView: LinearLayout,
    val iconImage: ImageView,
    val nameText: TextView,
    val descriptionText: TextView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): ItemDataBinding {
            val root = inflater.inflate(R.layout.item_data, parent, false)
            // Nothing is added when parent is null, whatever attachToParent says.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * findViewById with !! throws a NullPointerException for any id absent from the tree.
         */
        @JvmStatic
        fun bind(root: View): ItemDataBinding = ItemDataBinding(
            root as LinearLayout,
            root.findViewById(R.id.cardView)!!,
            root.findViewById(R.id.iconImage)!!,
            root.findViewById(R.id.nameText)!!,
            root.findViewById(R.id.descriptionText)!!,
        )
    }
}
