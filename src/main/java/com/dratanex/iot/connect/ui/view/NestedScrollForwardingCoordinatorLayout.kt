/*
 * Lets a CoordinatorLayout be a nested-scroll parent to its own content and a nested-scroll child
 * of an outer parent at the same time. Each pre-scroll and scroll goes first through the
 * CoordinatorLayout behaviors, and what they leave is forwarded upward through
 * NestedScrollingChildHelper. Both results are added into the caller's consumed array. Start and
 * stop are mirrored to the outer parent, so its dispatch calls have an active nested scroll.
 */
package com.dratanex.iot.connect.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.NestedScrollingChild
import androidx.core.view.NestedScrollingChildHelper
import androidx.core.view.ViewCompat

/**
 * 可将嵌套滚动事件转发给父级 View (NestedScrollingParent) 的 CoordinatorLayout。
 */
class NestedScrollForwardingCoordinatorLayout(
    context: Context,
    attrs: AttributeSet?
) : CoordinatorLayout(context, attrs), NestedScrollingChild {

    private val childHelper = NestedScrollingChildHelper(this).apply {
        isNestedScrollingEnabled = true
    }

    /**
     * These scratch arrays are shared by both scroll methods and zeroed before each use, so values
     * from the previous event don't carry over.
     */
    private val offsetInWindow = IntArray(2)
    private val scrollConsumed = IntArray(2)

    override fun isNestedScrollingEnabled(): Boolean = childHelper.isNestedScrollingEnabled

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        scrollConsumed[0] = 0
        scrollConsumed[1] = 0
        super.onNestedPreScroll(target, dx, dy, scrollConsumed, type)

        offsetInWindow[0] = 0
        offsetInWindow[1] = 0
        val remainingDx = dx - scrollConsumed[0]
        val remainingDy = dy - scrollConsumed[1]
        // Example: with dy=30, if the behaviors consume 10, then 20 goes to the outer parent, and
        // consumed[1] grows by 10 plus however far that parent's reaction moved this view in the
        // window.
        childHelper.dispatchNestedPreScroll(remainingDx, remainingDy, offsetInWindow, null, type)
        consumed[0] += scrollConsumed[0] + offsetInWindow[0]
        consumed[1] += scrollConsumed[1] + offsetInWindow[1]
    }

    override fun onNestedScroll(
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int,
        consumed: IntArray
    ) {
        scrollConsumed[0] = 0
        scrollConsumed[1] = 0
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, scrollConsumed)
        consumed[0] += scrollConsumed[0]
        consumed[1] += scrollConsumed[1]

        offsetInWindow[0] = 0
        offsetInWindow[1] = 0
        // The outer parent is told that the inner target and the behaviors consumed their combined
        // amount, and only the rest is passed on as unconsumed.
        childHelper.dispatchNestedScroll(
            dxConsumed + scrollConsumed[0],
            dyConsumed + scrollConsumed[1],
            dxUnconsumed - scrollConsumed[0],
            dyUnconsumed - scrollConsumed[1],
            null,
            type,
            offsetInWindow
        )
        consumed[0] += offsetInWindow[0]
        consumed[1] += offsetInWindow[1]
    }

    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        val handled = super.onStartNestedScroll(child, target, axes, type)
        // Kotlin's `or` does not short-circuit, so on the vertical axis the outer parent is asked
        // to start even when the behaviors already accepted.
        return handled or ((axes and ViewCompat.SCROLL_AXIS_VERTICAL != 0) && childHelper.startNestedScroll(axes, type))
    }

    override fun onStopNestedScroll(target: View, type: Int) {
        super.onStopNestedScroll(target, type)
        childHelper.stopNestedScroll(type)
    }

    override fun setNestedScrollingEnabled(enabled: Boolean) {
        childHelper.isNestedScrollingEnabled = enabled
    }
}
