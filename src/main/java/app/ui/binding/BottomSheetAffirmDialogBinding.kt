/*
 * Holds typed references to the LinearLayout root and five child views of one inflated dialog
 * layout, so callers reach them without lookups of their own. inflate builds the view tree and
 * hands it to bind, which resolves every child once. bind also works on a tree that other code has
 * already inflated.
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

/** Binds layout dialog_bottom_sheet_affirm. */
class BottomSheetAffirmDialogBinding(
    private val rootView: LinearLayout,
    val title: TextView,
    val desc: TextView,
    val ok: TextView,
    val cancel: TextView,
    val close: ImageView,
) : ViewBinding {
    /**
     * Returns the same LinearLayout that bind cast and stored; the binding never inflates again.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): BottomSheetAffirmDialogBinding {
            val root = inflater.inflate(R.layout.dialog_bottom_sheet_affirm, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: View): BottomSheetAffirmDialogBinding = BottomSheetAffirmDialogBinding(
            root as LinearLayout,
            root.requireViewById(R.id.title),
            root.requireViewById(R.id.desc),
            root.requireViewById(R.id.ok),
            root.requireViewById(R.id.cancel),
            root.requireViewById(R.id.close),
        )
    }
}
