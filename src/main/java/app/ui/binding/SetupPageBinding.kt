/*
 * Holds a setup page's frame: a title layout, a content container and a bottom button. inflate
 * creates the root and defers to bind, which resolves the views with requireViewById. The
 * container and button are found under the ids setupContainer and btnSetupBottom, which differ
 * from their property names.
 */
package app.ui.binding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R
import com.dratanex.uikit.widget.UButton
import com.dratanex.uikit.widget.UPageTitleLayout

/** Binds layout fragment_setup_page: the frame of a device setup page. */
class SetupPageBinding private constructor(
    private val rootView: ConstraintLayout,
    val titleLayout: UPageTitleLayout,
    val container: FrameLayout,
    val btnBottom: UButton,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SetupPageBinding {
            val root = inflater.inflate(R.layout.fragment_setup_page, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: View) = SetupPageBinding(
            root as ConstraintLayout,
            root.requireViewById(R.id.titleLayout),
            root.requireViewById(R.id.setupContainer),
            root.requireViewById(R.id.btnSetupBottom),
        )
    }
}
