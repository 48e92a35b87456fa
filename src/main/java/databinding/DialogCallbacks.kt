/*
 * Holds five views of a page-title layout, handed in by the caller since no inflation or lookup is
 * done here: an app bar, a collapsing toolbar, a coordinator, a title bar and a large title text.
 */
package databinding

import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewbinding.ViewBinding
import com.dratanex.uikit.widget.UPageTitleLayout
import com.dratanex.uikit.widget.UTitleBar
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout

/** Binds layout uikit_view_page_title_layout, merged into a UPageTitleLayout. */
class DialogCallbacks(
    private val rootView: UPageTitleLayout,
    val appBarLayout: AppBarLayout,
    val collapsingToolbarLayout: CollapsingToolbarLayout,
    val coordinatorLayout: CoordinatorLayout,
    val titleBar: UTitleBar,
    val largeTitleView: TextView,
) : ViewBinding {
    /**
     * The narrowed return type gives callers the UPageTitleLayout without a cast.
     */
    override fun getRoot(): UPageTitleLayout = rootView
}
