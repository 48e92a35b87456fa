/*
 * Custom view that draws a small battery gauge followed by a label. A square slot of iconSize
 * holds a rounded body and tip, filled by batteryLevel, with an optional charging glyph on top.
 * The label sits textGap beyond the slot on its trailing side. The level and text setters trigger
 * re-measure and redraw because the label width depends on them, while charging only redraws.
 * onDraw recomputes bodyRect and tipRect on every pass, mirrored for right-to-left, before
 * drawBattery or the full and empty cases paint them.
 */
package com.dratanex.commonui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.dratanex.iot.connect.R
import util.DimensionUtils
import ui.styleables.StyleableIds
import kotlin.math.ceil

class BatteryBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs, 0) {

    private val trackColor: Int = Color.parseColor("#191A1A")
    private val emptyColor: Int = Color.parseColor("#AAAAAA")
    private val lowColor: Int = Color.parseColor("#F55A4F")

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = trackColor
        textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            12f,
            context.resources.displayMetrics,
        )
    }

    private val bodyRect = RectF()
    private val clipRect = RectF()
    private val tipRect = RectF()

    /**
     * mutate() gives this view its own drawable state, so the tint does not affect other users of
     * the resource; a null icon means no glyph is drawn.
     */
    private val chargingIcon: Drawable? =
        context.getDrawable(R.drawable.ic_uikit_charging)?.mutate()?.apply {
            setTint(Color.WHITE)
        }

    private val iconSize = DimensionUtils.getDimensionPixelSize(R.dimen.dp_20, this)
    private val bodyWidth = DimensionUtils.getDimensionPixelSize(R.dimen.dp_15, this)
    private val bodyHeight = DimensionUtils.getDimensionPixelSize(R.dimen.dp_11, this)
    private val cornerRadius = DimensionUtils.getDimensionPixelSize(R.dimen.dp_2, this).toFloat()
    private val tipGap = DimensionUtils.getDimensionPixelSize(R.dimen.dp_1, this)
    private val tipWidth = DimensionUtils.getDimensionPixelSize(R.dimen.dp_2, this)
    private val tipHeight = DimensionUtils.getDimensionPixelSize(R.dimen.dp_4, this)
    private val textGap = DimensionUtils.getDimensionPixelSize(R.dimen.dp_8, this)

    /**
     * Levels at or below this use the low color: with the default 20, level 20 is low and 21 is
     * not. The attribute value is not range-checked.
     */
    private var lowThreshold = 20

    var batteryLevel: Int = 0
        set(value) {
            // Clamps to 0..100, so 130 becomes 100 and -5 becomes 0; a change re-measures because
            // the default label, such as 57%, can change width.
            val newValue = value.coerceIn(0, 100)
            if (field != newValue) {
                field = newValue
                requestLayout()
                invalidate()
            }
        }

    var charging: Boolean = false
        set(value) {
            // Only redraws, since the glyph sits inside the existing body and does not change the
            // size.
            field = value
            invalidate()
        }

    var batteryText: CharSequence? = null
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
                invalidate()
            }
        }

    init {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(
                attrs,
                StyleableIds.primaryAttrs,
                0,
                0
            )
            try {
                // Indices 0, 1 and 2 of StyleableIds.primaryAttrs supply level, label and low
                // threshold, and recycle runs in finally even if a read throws.
                batteryLevel = typedArray.getInt(0, 0).coerceIn(0, 100)
                batteryText = typedArray.getString(1)
                lowThreshold = typedArray.getInt(2, 20)
            } finally {
                typedArray.recycle()
            }
        }
    }

    /**
     * A non-empty label wins; null or empty falls back to the level, e.g. 57 gives 57%.
     */
    private fun getDisplayText(): String = batteryText?.toString()?.takeIf { it.isNotEmpty() }
        ?: "${batteryLevel}%"

    /**
     * Paints the body and tip in the empty color, then clips to the filled fraction and repaints
     * the body in color, so the fill ends in a straight edge. It uses bodyRect and tipRect from
     * the latest onDraw. Example: a 30 px body at level 40 fills 12 px, from the right edge when
     * isRtl and from the left otherwise.
     */
    fun drawBattery(canvas: Canvas, color: Int, isRtl: Boolean) {
        fillPaint.color = emptyColor
        canvas.drawRoundRect(bodyRect, cornerRadius, cornerRadius, fillPaint)
        canvas.drawRoundRect(tipRect, cornerRadius, cornerRadius, fillPaint)

        clipRect.set(bodyRect)
        if (isRtl) {
            clipRect.left = bodyRect.right - bodyRect.width() * batteryLevel / 100f
        } else {
            clipRect.right = bodyRect.left + bodyRect.width() * batteryLevel / 100f
        }

        val saveCount = canvas.save()
        canvas.clipRect(clipRect)
        fillPaint.color = color
        canvas.drawRoundRect(bodyRect, cornerRadius, cornerRadius, fillPaint)
        canvas.restoreToCount(saveCount)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val textWidth = ceil(textPaint.measureText(getDisplayText())).toInt()
        // Width is padding plus slot, gap and label width rounded up; height fits the slot only.
        // resolveSize then applies the parent's constraints.
        val desiredWidth = paddingLeft + iconSize + textGap + textWidth + paddingRight
        val desiredHeight = paddingTop + iconSize + paddingBottom

        setMeasuredDimension(
            resolveSize(desiredWidth, widthMeasureSpec),
            resolveSize(desiredHeight, heightMeasureSpec),
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val isRtl = layoutDirection == LAYOUT_DIRECTION_RTL
        val iconLeft = if (isRtl) {
            (width - paddingRight).toFloat() - iconSize
        } else {
            paddingLeft.toFloat()
        }
        // Centers the square slot in the padded height, and the body inside the slot.
        val iconTop = paddingTop.toFloat() + (height - paddingTop - paddingBottom - iconSize) / 2f
        val bodyTop = iconTop + (iconSize - bodyHeight) / 2f

        // Right-to-left pins the body to the slot's right edge with the tip on its left; otherwise
        // the body starts at the slot's left edge with the tip to its right, vertically centered
        // on the body.
        if (isRtl) {
            val iconRight = iconLeft + iconSize
            bodyRect.set(
                iconRight - bodyWidth,
                bodyTop,
                iconRight,
                bodyTop + bodyHeight,
            )
            tipRect.set(
                bodyRect.left - tipGap - tipWidth,
                bodyTop + (bodyHeight - tipHeight) / 2f,
                bodyRect.left - tipGap,
                bodyTop + (bodyHeight + tipHeight) / 2f,
            )
        } else {
            bodyRect.set(
                iconLeft,
                bodyTop,
                iconLeft + bodyWidth,
                bodyTop + bodyHeight,
            )
            tipRect.set(
                bodyRect.right + tipGap,
                bodyTop + (bodyHeight - tipHeight) / 2f,
                bodyRect.right + tipGap + tipWidth,
                bodyTop + (bodyHeight + tipHeight) / 2f,
            )
        }

        // 以约 70% 的透明度绘制电池，绘制完成后恢复原透明度。
        val originalAlpha = fillPaint.alpha
        fillPaint.alpha = 179

        try {
            // Levels 0 and 100 draw a uniform gauge without clipping. Other levels go to
            // drawBattery, and the low color is checked first, so any level up to lowThreshold
            // uses it.
            when {
                batteryLevel == 0 -> {
                    fillPaint.color = emptyColor
                    canvas.drawRoundRect(bodyRect, cornerRadius, cornerRadius, fillPaint)
                    canvas.drawRoundRect(tipRect, cornerRadius, cornerRadius, fillPaint)
                }

                batteryLevel >= 100 -> {
                    fillPaint.color = trackColor
                    canvas.drawRoundRect(bodyRect, cornerRadius, cornerRadius, fillPaint)
                    canvas.drawRoundRect(tipRect, cornerRadius, cornerRadius, fillPaint)
                }

                batteryLevel <= lowThreshold -> {
                    drawBattery(canvas, lowColor, isRtl)
                }

                else -> {
                    drawBattery(canvas, trackColor, isRtl)
                }
            }
        } finally {
            // Restores the alpha even if drawing throws.
            fillPaint.alpha = originalAlpha
        }

        if (charging) {
            chargingIcon?.let { drawable ->
                val iconLeft = (bodyRect.left + (bodyRect.width() - bodyHeight) / 2f).toInt()
                val iconTop = (bodyRect.top + (bodyRect.height() - bodyHeight) / 2f).toInt()
                val iconRight = iconLeft + bodyHeight
                val iconBottom = iconTop + bodyHeight
                // The drawable's own alpha is lowered only for this draw and restored afterwards.
                val originalAlpha = drawable.alpha
                drawable.alpha = 179
                drawable.setBounds(
                    iconLeft,
                    iconTop,
                    iconRight,
                    iconBottom,
                )
                drawable.draw(canvas)
                drawable.alpha = originalAlpha
            }
        }

        // Right-to-left starts the label at the left padding; otherwise it starts textGap after
        // the slot.
        val textX = if (isRtl) {
            paddingLeft.toFloat()
        } else {
            iconLeft + iconSize + textGap.toFloat()
        }
        val fontMetrics = textPaint.fontMetrics
        // Subtracting half of ascent plus descent, where ascent is negative, moves the baseline
        // down so the glyphs are vertically centered in the padded height.
        val textY = paddingTop + (height - paddingTop - paddingBottom) / 2f -
            (fontMetrics.ascent + fontMetrics.descent) / 2f

        canvas.drawText(getDisplayText(), textX, textY, textPaint)
    }
}
