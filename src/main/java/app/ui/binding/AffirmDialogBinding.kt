/*
 * Binds dialog_affirm: a LinearLayout root with the title, the description, and the ok and cancel
 * TextViews. inflate inflates unattached and adds the root to parent only when attachToParent is
 * true and parent is non-null, then calls bind. bind fetches each view with requireViewById, so a
 * missing id throws IllegalArgumentException.
 */
package app.ui.binding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout dialog_affirm. */
class AffirmDialogBinding(
    private val rootView: LinearLayout,
    val title: TextView,
    val desc: TextView,
    val ok: TextView,
    val cancel: TextView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): AffirmDialogBinding {
            val root = inflater.inflate(R.layout.dialog_affirm, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Accepts any root inflated elsewhere, as long as it is a LinearLayout; otherwise the cast
         * throws.
         */
        @JvmStatic
        fun bind(root: View): AffirmDialogBinding = AffirmDialogBinding(
            root as LinearLayout,
            root.requireViewById(R.id.title),
            root.requireViewById(R.id.desc),
            root.requireViewById(R.id.ok),
            root.requireViewById(R.id.cancel),
        )
    }
}
