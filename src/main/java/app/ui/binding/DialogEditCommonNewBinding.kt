/*
 * Binds a LinearLayout root holding eight children: two TextViews, two ImageViews, a nested
 * LinearLayout, an EditText and two Buttons. inflate creates the tree and hands it to bind. bind
 * can also wrap a tree inflated elsewhere, and it resolves every child once, so later access costs
 * no lookup.
 */
package app.ui.binding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout dialog_edit_common_new. */
class DialogEditCommonNewBinding(
    private val rootView: LinearLayout,
    val tvTitle: TextView,
    val ivClose: ImageView,
    val llInput: LinearLayout,
    val tvContent: EditText,
    val clearTextEtUser: ImageView,
    val tvTip: TextView,
    val btnPositive: Button,
    val btnNegative: Button,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): DialogEditCommonNewBinding {
            val root = inflater.inflate(R.layout.dialog_edit_common_new, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * tvContent is declared as EditText, so the view behind R.id.tvContent must be an EditText
         * or a subclass, or this call throws ClassCastException.
         */
        @JvmStatic
        fun bind(root: View): DialogEditCommonNewBinding = DialogEditCommonNewBinding(
            root as LinearLayout,
            root.requireViewById(R.id.tvTitle),
            root.requireViewById(R.id.ivClose),
            root.requireViewById(R.id.llInput),
            root.requireViewById(R.id.tvContent),
            root.requireViewById(R.id.clearTextEtUser),
            root.requireViewById(R.id.tvTip),
            root.requireViewById(R.id.btnPositive),
            root.requireViewById(R.id.btnNegative),
        )
    }
}
