/*
 * Lays out a horizontal row centered on both axes, and fixes dot size and spacing in pixels plus
 * an inactive and an active gray.
 */
package com.dratanex.iot.connect.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.core.graphics.toColorInt

/**
 * 圆点指示器视图
 */
class DotsIndicatorView(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs, 0) {
    
    /**
     * Scaled by screen density and truncated to whole pixels, so 8dp at density 2.75 gives 22px.
     */
    private val dotSize = (8 * resources.displayMetrics.density).toInt()
    private val dotMargin = (5 * resources.displayMetrics.density).toInt()
    
    private val colorInactive = "#CCCCCC".toColorInt()
    private val colorActive = "#222222".toColorInt()
    
    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }
    
}
