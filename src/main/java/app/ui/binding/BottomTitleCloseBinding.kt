/*
 * Wraps a layout whose ConstraintLayout root holds a FrameLayout and two AppCompat views. inflate
 * creates the tree and defers to bind, which looks up each child by id. requireViewById throws if
 * an id is absent, so a binding never holds a missing view.
 */
package app.ui.binding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout layout_bottom_dialog_title_close. */
class BottomTitleCloseBinding(
    private val rootView: ConstraintLayout,
    val container: FrameLayout,
    val ivClose: AppCompatImageView,
    val tvTitle: AppCompatTextView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): BottomTitleCloseBinding {
            // Passing parent while attachToRoot is false lets the inflater build LayoutParams for
            // the root from its layout_ attributes without adding it yet.
            val root = inflater.inflate(R.layout.layout_bottom_dialog_title_close, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: View): BottomTitleCloseBinding = BottomTitleCloseBinding(
            root as ConstraintLayout,
            root.requireViewById(R.id.container),
            root.requireViewById(R.id.ivClose),
            root.requireViewById(R.id.tvTitle),
        )
    }
}
