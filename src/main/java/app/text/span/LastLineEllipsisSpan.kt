/*
 * Draws no margin of its own and only moves the canvas. On the layout's final line, when that line
 * is ellipsized, it translates the canvas right by the ellipsis start plus the ellipsis width,
 * both measured with TextLayoutUtils.
 */
package app.text.span

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.style.LeadingMarginSpan

/**
 * Shifts the last line by its ellipsis padding when that line is ellipsized.
 */
class LastLineEllipsisSpan : LeadingMarginSpan {
    override fun getLeadingMargin(first: Boolean): Int {
        return 0
    }

    override fun drawLeadingMargin(
        canvas: Canvas?, paint: Paint?, x: Int, dir: Int, top: Int, baseline: Int, bottom: Int,
        text: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout?
    ) {
        if (layout == null) return
        if (paint == null) return
        val line = layout.getLineForOffset(start)
        // Any line but the last returns without touching the canvas.
        if (line != layout.lineCount - 1) return
        val ellipsisCount = layout.getEllipsisCount(line)
        if (ellipsisCount <= 0) return
        val lineEllipsisStart = TextLayoutUtils.ellipsisStart(layout, line, paint)
        val offset = lineEllipsisStart + TextLayoutUtils.ellipsisWidth(layout, line, paint)
        // A zero offset would translate nothing, so the call is skipped.
        if (offset == 0f) return
        canvas!!.translate(offset, 0f)
    }
}
