/*
 * Shows one group of children at a time. Each child's layout params carry a string key, and
 * selecting a child makes every child with the same key visible and sets all others to GONE. The
 * selected key is published as a read-only StateFlow, which holds null before any selection.
 */
package com.dratanex.commonui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import ui.styleables.StyleableIds

/**
 * 每个子 View 通过 [LayoutParams.stateKey] 标记所属的 state，调用 [selectStateOf] 后只显示与该子 View state 相同的子 View，其余隐藏。
 */
class StateLayout(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    private val stateFlow = MutableStateFlow<String?>(null)

    /**
     * 当前选中的 state，只读
     */
    val currentState = stateFlow.asStateFlow()

    override fun generateDefaultLayoutParams() =
        LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams {
        return LayoutParams(context, attrs).apply {
            context.obtainStyledAttributes(attrs, StyleableIds.tintAttrs).run {
                stateKey = getString(0)
                recycle()
            }
        }
    }

    /**
     * Rejecting foreign params makes addView convert them through the generateLayoutParams
     * overload below, where only params of this class keep their key.
     */
    override fun checkLayoutParams(p: ViewGroup.LayoutParams) = p is LayoutParams

    override fun generateLayoutParams(layoutParams: ViewGroup.LayoutParams): ViewGroup.LayoutParams {
        return if (layoutParams is LayoutParams) LayoutParams(layoutParams).apply { stateKey = layoutParams.stateKey }
        else LayoutParams(ConstraintLayout.LayoutParams(layoutParams))
    }

    fun selectStateOf(child: View) {
        // A child without a key throws IllegalStateException. Selecting the current key again does
        // nothing, so children added since then keep their own visibility; children with a null
        // key are hidden.
        val newState = (child.layoutParams as? LayoutParams)?.stateKey
            ?: error("View (id=${child.id}) has no layout_stateKey")
        if (newState != stateFlow.value) {
            stateFlow.value = newState
            for (i in 0 until childCount) {
                val childView = getChildAt(i)
                val childState = (childView.layoutParams as? LayoutParams)?.stateKey
                childView.visibility = if (childState == newState) VISIBLE else GONE
            }
        }
    }

    class LayoutParams : ConstraintLayout.LayoutParams {
        var stateKey: String? = null

        constructor(c: Context, attrs: AttributeSet?) : super(c, attrs)
        constructor(width: Int, height: Int) : super(width, height)
        constructor(source: ViewGroup.LayoutParams?) : super(source)
    }
}
