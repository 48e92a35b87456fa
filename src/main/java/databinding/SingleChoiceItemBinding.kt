/*
 * Binds a LinearLayout row holding an option TextView and a check-mark ImageView; inflate creates
 * and optionally attaches the row, then defers to bind.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout item_single_choice. */
class SingleChoiceItemBinding(
    private val rootView: LinearLayout,
    val tvOptionText: TextView,
    val ivCheckMark: ImageView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): SingleChoiceItemBinding {
            val root = inflater.inflate(R.layout.item_single_choice, parent, false)
            // Skipped when parent is null, so the row then has no parent and no LayoutParams.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * requireViewById throws IllegalArgumentException when either id is absent; the root must
         * be a LinearLayout.
         */
        @JvmStatic
        fun bind(root: View): SingleChoiceItemBinding = SingleChoiceItemBinding(
            root as LinearLayout,
            root.requireViewById(R.id.tvOptionText),
            root.requireViewById(R.id.ivCheckMark),
        )
    }
}
