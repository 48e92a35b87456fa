/*
 * Binds a LinearLayout root with a TextView, a RecyclerView, an ImageView and two Buttons. inflate
 * creates the tree and forwards it to bind, and bind alone suits a tree that other code has
 * inflated. Both paths end with every child resolved once.
 */
package app.ui.binding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout dialog_single_choice. */
class DialogSingleChoiceBinding(
    private val rootView: LinearLayout,
    val tvTitle: TextView,
    val rvOptions: RecyclerView,
    val ivClose: ImageView,
    val btnPositive: Button,
    val btnNegative: Button,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): DialogSingleChoiceBinding {
            val root = inflater.inflate(R.layout.dialog_single_choice, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Any id absent from the given tree makes requireViewById throw IllegalArgumentException,
         * so bind fails as a whole instead of yielding a binding with a missing view.
         */
        @JvmStatic
        fun bind(root: View): DialogSingleChoiceBinding = DialogSingleChoiceBinding(
            root as LinearLayout,
            root.requireViewById(R.id.tvTitle),
            root.requireViewById(R.id.rvOptions),
            root.requireViewById(R.id.ivClose),
            root.requireViewById(R.id.btnPositive),
            root.requireViewById(R.id.btnNegative),
        )
    }
}
