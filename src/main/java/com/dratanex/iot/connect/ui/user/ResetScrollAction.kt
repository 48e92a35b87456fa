package com.dratanex.iot.connect.ui.user

import com.dratanex.uikit.widget.UPageTitleLayout

class ResetScrollAction(
    private val activity: UserWebViewActivity,
) {
    fun run() {
        activity.subBinding.scrollView.scrollTo(0, 0)
        val titleLayout: UPageTitleLayout = activity.binding.titleLayout
        // Only a collapsible title is expanded. The scroll view returns to the top in every case.
        if (titleLayout.isTitleCollapsible) {
            titleLayout.binding.titleHeader.setExpanded(true, false, true)
        }
    }
}
