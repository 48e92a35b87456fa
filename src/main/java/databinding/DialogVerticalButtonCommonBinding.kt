/*
 * Binds a dialog layout with a title, a content text and positive and negative buttons under a
 * LinearLayout root; inflate delegates to bind, so both entry points run the same requireViewById
 * calls and throw IllegalArgumentException on an absent id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout dialog_vertical_button_common. */
class DialogVerticalButtonCommonBinding(
    private val rootView: LinearLayout,
    val tvTitle: TextView,
    val tvContent: TextView,
    val btnPositive: Button,
    val btnNegative: Button,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): DialogVerticalButtonCommonBinding {
            val root = inflater.inflate(R.layout.dialog_vertical_button_common, parent, false)
            // Attaches separately so the returned root is the dialog view and not the parent; a
            // null parent means no attaching.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Throws ClassCastException when the root is not a LinearLayout.
         */
        @JvmStatic
        fun bind(root: View): DialogVerticalButtonCommonBinding = DialogVerticalButtonCommonBinding(
            root as LinearLayout,
            root.requireViewById(R.id.tvTitle),
            root.requireViewById(R.id.tvContent),
            root.requireViewById(R.id.btnPositive),
            root.requireViewById(R.id.btnNegative),
        )
    }
}
