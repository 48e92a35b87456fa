/*
 * Returns a UserWebViewActivity page to its top by scrolling the content to (0, 0). When the title
 * bar is collapsible, it also expands the bar without animation.
 */
package com.dratanex.iot.connect.ui.user

import com.dratanex.uikit.widget.UPageTitleLayout

class ResetScrollAction(
    private val activity: UserWebViewActivity,
) {
    fun run() {
        activity.getSubBinding().scrollView.scrollTo(0, 0)
        val titleLayout: UPageTitleLayout = activity.getTitleLayout()
        if (titleLayout.isTitleCollapsible) {
            titleLayout.binding.appBarLayout.setExpanded(true, false)
        }
    }
}
