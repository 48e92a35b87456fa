/*
 * Holds the four views of the scroll action layout, all passed in by the caller. There is no
 * inflate or bind, so the properties return exactly the views the caller supplied.
 */
package app.ui.binding

import androidx.constraintlayout.widget.ConstraintLayout
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.dratanex.uikit.widget.UButton
import com.dratanex.uikit.widget.UPageTitleLayout

/** Binds layout layout_common_action_scroll_container (built by BaseCommonScrollActionActivity). */
class ScrollActionBinding(
    private val rootView: ConstraintLayout,
    val btnBottom: UButton,
    val container: FrameLayout,
    val ptlRoot: UPageTitleLayout,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
