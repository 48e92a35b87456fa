/*
 * A replacement span that draws nothing and takes no width. getSize reads the paint's font metrics
 * and copies them into the line's metrics, so the line keeps the paint's height. It also sets
 * laidOut, which stops the getters from warning.
 */
package app.text.span

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Paint.FontMetricsInt
import android.text.style.ReplacementSpan
import app.text.util.Log2
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

class PlaceholderSpan : ReplacementSpan() {
    /**
     * Set only inside getSize, so reading it before the first layout throws.
     */
    lateinit var fontMetrics: FontMetricsInt
    private var ascent: Int = 0
    private var width: Int = 0
    private var laidOut = false
    override fun draw(
        canvas: Canvas, text: CharSequence, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
    }

    @SuppressLint("DocumentExceptions")
    override fun getSize(
        paint: Paint, text: CharSequence, start: Int, end: Int,
        fmi: FontMetricsInt?
    ): Int {
        laidOut = true
        paint.textSize
        fontMetrics = paint.fontMetricsInt
        if (fontMetrics.descent <= fontMetrics.ascent) {
            Log2.error("Invalid fontMetrics: line height can not be negative.")
        }
        // Width and ascent both come out as zero here, so getSize returns 0.
        width = ceil(0f).toInt()
        ascent = ceil(0f).toInt()
        fmi?.let {
            fmi.ascent = fontMetrics.ascent
            fmi.descent = fontMetrics.descent
            fmi.leading = fontMetrics.leading
            // Since getAscent is zero, this raises a positive ascent to 0. A normal ascent of -20
            // fails the check and stays -20.
            if (fmi.ascent > -getAscent()) fmi.ascent = -getAscent()
            // Widens top and bottom so they still enclose the possibly adjusted ascent and the
            // descent.
            fmi.top = min(fontMetrics.top, fmi.ascent)
            fmi.bottom = max(fontMetrics.bottom, fmi.descent)
        }
        return getWidth()
    }

    /**
     * Warns when called before getSize, but still returns the stored value, which starts at 0.
     */
    fun getAscent(): Int {
        if (!laidOut) {
            Log2.warn("PlaceholderSpan is not laid out yet.")
        }
        return ascent
    }

    fun getWidth(): Int {
        if (!laidOut) {
            Log2.warn("PlaceholderSpan is not laid out yet.")
        }
        return width
    }
}
