/*
 * Scrolls the sheet's list to position 0 when asked, and posts fitHeight on root only if relayout
 * and autoFitHeight are both true.
 */
package com.dratanex.uikit.dialog

/**
 * 按需将列表滚动到顶部，并在需要时于 root 上投递高度调整。
 */
class ScrollToTopRunnable(
    val scrollToTop: Boolean,
    val sheet: UActionSheet,
    val relayout: Boolean
) : Runnable {

    override fun run() {
        if (scrollToTop) {
            sheet.rvList.scrollToPosition(0)
        }
        if (relayout && sheet.autoFitHeight) {
            sheet.root.post { sheet.fitHeight() }
        }
    }
}
