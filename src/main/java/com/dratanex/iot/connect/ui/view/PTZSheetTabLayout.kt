/*
 * Draws its own tab indicator, a fixed-width rounded gradient bar with a shadow, in place of
 * TabLayout's built-in one. The first layout centers the bar under the selected tab. After that it
 * follows a ViewPager2 by interpolating between the current and next tab on each scroll callback,
 * then redraws. indicatorStart and indicatorEnd are written by onLayout and the pager callback,
 * and onDraw reads them.
 */
package com.dratanex.iot.connect.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.util.TypedValue
import androidx.core.graphics.toColorInt
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout

/**
 * 自定义 Tab 切换区
 */
class PTZSheetTabLayout @JvmOverloads constructor(
    context: Context, attrs: android.util.AttributeSet?
) : TabLayout(context, attrs) {

    private val indicatorHeight = dpToPx(4)
    private val indicatorWidth = dpToPx(50)

    private val indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        // Gradient spans x 0 to indicatorWidth; onDraw translates the canvas so this matches the bar.
        // Beyond that, CLAMP repeats the edge colors.
        shader = LinearGradient(
            0f, 0f, indicatorWidth.toFloat(), 0f,
            intArrayOf(
                "#4ECC35".toColorInt(),
                "#0DD66B".toColorInt()
            ),
            null, Shader.TileMode.CLAMP
        )
        val shadowDy = dpToPx(2).toFloat()
        val shadowRadius = dpToPx(10).toFloat()
        setShadowLayer(shadowRadius, 0f, shadowDy, "#4ACD384D".toColorInt())
    }

    private var indicatorStart = 0f
    private var indicatorEnd = 0f
    /**
     * Guards the first placement so later layouts don't snap the bar back over a position the
     * pager set. It is set even when the tab view is missing.
     */
    private var indicatorPositioned = false

    init {
        // Passing null removes TabLayout's own indicator, and setWillNotDraw(false) is needed for
        // this layout's onDraw to run at all.
        setSelectedTabIndicator(null)
        setWillNotDraw(false)
    }

    private fun dpToPx(dp: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics
        ).toInt()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val h = indicatorHeight
        val radius = (h / 2).toFloat()
        canvas.save()
        canvas.translate(indicatorStart, 0f)
        // The bar is indicatorHeight tall, with its bottom 13dp above the view's bottom edge. Its
        // corner radius is half the height, rounded down to whole pixels.
        canvas.drawRoundRect(
            0f,
            (height - dpToPx(13)).toFloat() - h,
            indicatorEnd - indicatorStart,
            (height - dpToPx(13)).toFloat(),
            radius, radius, indicatorPaint
        )
        canvas.restore()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (!indicatorPositioned && tabCount > 0) {
            val tab = getTabAt(selectedTabPosition)
            val tabView = tab?.view
            if (tabView != null) {
                val center = tabView.left + tabView.width / 2f
                val half = (indicatorWidth / 2).toFloat()
                indicatorStart = center - half
                indicatorEnd = center + half
            }
            indicatorPositioned = true
        }
    }

    fun setupWithViewPager2(viewPager: ViewPager2) {
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Example: with the current tab at 0..200px, the next at 200..400px and offset
                // 0.5, start is 100, end is 300 and center is 200. A 100px indicator then spans
                // 150..250.
                val tab = getTabAt(position) ?: return
                val tabView = tab.view ?: return
                val nextTab = getTabAt(position + 1)
                val nextView = nextTab?.view
                val currentLeft = tabView.left
                val currentRight = tabView.right
                // On the last tab there is no next view, so both edges stay on the current tab and
                // the bar stays centered on it.
                val nextLeft = nextView?.left ?: currentLeft
                val nextRight = nextView?.right ?: currentRight

                val startX = currentLeft + (nextLeft - currentLeft) * positionOffset
                val endX = currentRight + (nextRight - currentRight) * positionOffset
                val centerX = (startX + endX) / 2f
                val half = (indicatorWidth / 2).toFloat()
                this@PTZSheetTabLayout.indicatorStart = centerX - half
                this@PTZSheetTabLayout.indicatorEnd = centerX + half
                invalidate()
            }

            override fun onPageSelected(position: Int) {}
        })
    }
}
