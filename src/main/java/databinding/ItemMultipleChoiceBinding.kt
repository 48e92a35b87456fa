/*
 * Inflates a row made of a LinearLayout, a TextView and an ImageView, exposing the root both as
 * itemLayout and through getRoot.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout item_multiple_choice (MultipleChoiceViewFactory's row: name and check mark). */
class ItemMultipleChoiceBinding(val itemLayout: LinearLayout, val nameText: TextView, val checkView: ImageView) : ViewBinding {
    override fun getRoot(): LinearLayout = itemLayout

    companion object {
        /**
         * There are no default arguments, so every caller passes parent and attachToParent.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemMultipleChoiceBinding {
            val root = inflater.inflate(R.layout.item_multiple_choice, parent, false)
            if (attachToParent) parent?.addView(root)
            // The explicit type arguments fix the lookup types; each !! throws
            // NullPointerException when name_text or check_view is absent.
            return ItemMultipleChoiceBinding(root as LinearLayout, root.findViewById<TextView>(R.id.name_text)!!, root.findViewById<ImageView>(R.id.check_view)!!)
        }
    }
}
