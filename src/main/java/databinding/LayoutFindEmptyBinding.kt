/*
 * Binds a LinearLayout root holding one UButton; bind serves both inflate and wrapping an existing
 * view, such as an included block inside another layout.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R
import com.dratanex.uikit.widget.UButton

/** Binds layout layout_find_empty. */
class LayoutFindEmptyBinding(
    private val rootView: LinearLayout,
    val actionButton: UButton,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): LayoutFindEmptyBinding {
            val root = inflater.inflate(R.layout.layout_find_empty, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The view passed in must itself be the LinearLayout root; requireViewById then searches
         * its subtree for actionButton and throws IllegalArgumentException if it is absent.
         */
        @JvmStatic
        fun bind(root: View): LayoutFindEmptyBinding = LayoutFindEmptyBinding(
            root as LinearLayout,
            root.requireViewById(R.id.actionButton),
        )
    }
}
