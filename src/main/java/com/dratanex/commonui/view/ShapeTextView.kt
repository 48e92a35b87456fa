/*
 * Builds a rounded-rectangle background for a text view from styled attributes: three
 * GradientDrawables for the normal, pressed and selected states, combined in one
 * StateListDrawable. The constructor reads every value once and then calls updateBackground; each
 * public setter stores its value and calls updateBackground again, so every change rebuilds the
 * shapes and re-adds the states. Fill is either a solid colour per state or one shared two-colour
 * gradient, and corners are either uniform or limited by a bit mask. The background is replaced
 * only when a stroke width, corner radius, fill colour or full gradient is set.
 */
package com.dratanex.commonui.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import ui.styleables.StyleableIds

/**
 * 按属性生成带按下、选中状态的形状背景的 TextView。
 */
open class ShapeTextView(context: Context, attrs: AttributeSet?) :
    AppCompatTextView(context, attrs, android.R.attr.textViewStyle) {

    /**
     * Bit flags tested against cornerMask; for example, a mask of 0x05 rounds only the corners
     * flagged by cornerTopLeft and cornerBottomLeft.
     */
    private val cornerTopLeft = 0x01
    private val cornerTopRight = 0x02
    private val cornerBottomLeft = 0x04
    private val cornerBottomRight = 0x08

    /** -1 = 全部四个角, 否则为角位的位掩码组合 */
    private var cornerMask = -1

    /**
     * -1 means unset; a gradient is drawn only when both the start and end colours differ from -1.
     */
    private var gradientStartColor = -1
    private var gradientEndColor = -1

    private val normalDrawable = GradientDrawable()
    private val pressedDrawable = GradientDrawable()
    private val selectedDrawable = GradientDrawable()

    private val stateDrawable = StateListDrawable()

    private var fillColorValue = 0
    var fillColor: Int
        get() = fillColorValue
        set(value) {
            fillColorValue = value
            updateBackground()
        }

    private var pressedFillColorValue = 0
    var pressedFillColor: Int
        get() = pressedFillColorValue
        set(value) {
            pressedFillColorValue = value
            updateBackground()
        }
    /**
     * Has no public setter, so it changes only through the attribute read in init.
     */
    private var selectedFillColor: Int = 0

    private var strokeColorValue = 0
    var strokeColor: Int
        get() = strokeColorValue
        set(value) {
            strokeColorValue = value
            updateBackground()
        }
    private var pressedStrokeColorValue = 0
    var pressedStrokeColor: Int
        get() = pressedStrokeColorValue
        set(value) {
            pressedStrokeColorValue = value
            updateBackground()
        }
    private var selectedStrokeColorValue = 0
    var selectedStrokeColor: Int
        get() = selectedStrokeColorValue
        set(value) {
            selectedStrokeColorValue = value
            updateBackground()
        }

    private var strokeWidthValue = 0
    var strokeWidth: Int
        get() = strokeWidthValue
        set(value) {
            strokeWidthValue = value
            updateBackground()
        }
    private var pressedStrokeWidthValue = 0
    var pressedStrokeWidth: Int
        get() = pressedStrokeWidthValue
        set(value) {
            pressedStrokeWidthValue = value
            updateBackground()
        }
    private var selectedStrokeWidthValue = 0
    var selectedStrokeWidth: Int
        get() = selectedStrokeWidthValue
        set(value) {
            selectedStrokeWidthValue = value
            updateBackground()
        }

    private var cornerRadiusValue = 0
    var cornerRadius: Int
        get() = cornerRadiusValue
        set(value) {
            cornerRadiusValue = value
            updateBackground()
        }

    /** 渐变方向: 0 垂直，1 水平 */
    private var gradientOrientation = 0

    init {
        val a = context.obtainStyledAttributes(attrs, StyleableIds.shapeAttrs, 0, 0)
        fillColorValue =
            a.getColor(3, fillColorValue)
        // Pressed and selected values fall back to the normal value read just above, so the normal
        // reads must stay first; for example, with only the fill colour set, all three states
        // share it.
        pressedFillColorValue = a.getColor(
            5,
            fillColorValue
        )
        selectedFillColor = a.getColor(
            8,
            fillColorValue
        )

        strokeColorValue =
            a.getColor(12, strokeColorValue)
        pressedStrokeColorValue = a.getColor(
            6,
            strokeColorValue
        )
        selectedStrokeColorValue = a.getColor(
            9,
            strokeColorValue
        )
        strokeWidthValue =
            a.getDimensionPixelSize(13, strokeWidthValue)
        pressedStrokeWidthValue = a.getDimensionPixelSize(
            7,
            strokeWidthValue
        )
        selectedStrokeWidthValue = a.getDimensionPixelSize(
            10,
            strokeWidthValue
        )
        cornerRadiusValue =
            a.getDimensionPixelSize(1, cornerRadiusValue)
        cornerMask = a.getInt(0, cornerMask)

        gradientStartColor = a.getColor(
            11,
            gradientStartColor
        )
        gradientEndColor = a.getColor(
            2,
            gradientEndColor
        )
        gradientOrientation = a.getColor(
            4,
            gradientOrientation
        )
        a.recycle()

        updateBackground()
    }

    private fun getCornerRadiusByPosition(): FloatArray {
        val radii = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
        // Infix or binds tighter than ==, so this tests whether the flag's bit is already in the
        // mask. With mask 0x03, only indices 0 to 3 receive cornerRadius and indices 4 to 7 stay
        // 0.
        if (cornerTopLeft or cornerMask == cornerMask) {
            radii[1] = cornerRadius.toFloat()// 左上角	前二位
            radii[0] = cornerRadius.toFloat()
        }
        if (cornerTopRight or cornerMask == cornerMask) {
            radii[3] = cornerRadius.toFloat()// 右上角	中间二位
            radii[2] = cornerRadius.toFloat()
        }
        if (cornerBottomLeft or cornerMask == cornerMask) {
            radii[5] = cornerRadius.toFloat()// 左下角	中间二位
            radii[4] = cornerRadius.toFloat()
        }
        if (cornerBottomRight or cornerMask == cornerMask) {
            radii[7] = cornerRadius.toFloat()// 右下角	后二位
            radii[6] = cornerRadius.toFloat()
        }
        return radii
    }

    fun updateBackground() {
        val normal = normalDrawable
        val pressed = pressedDrawable
        val selected = selectedDrawable
        // Both gradient ends must be set; the same two colours go to all three states, so a
        // gradient background does not change colour when pressed or selected.
        if (gradientStartColor != -1 && gradientEndColor != -1) {
            normal.setColors(intArrayOf(gradientStartColor, gradientEndColor))
            pressed.setColors(intArrayOf(gradientStartColor, gradientEndColor))
            selected.setColors(intArrayOf(gradientStartColor, gradientEndColor))
            // Only 0 and 1 choose an orientation; other values leave each drawable's current
            // orientation unchanged.
            when (gradientOrientation) {
                1 -> {
                    val orient = GradientDrawable.Orientation.LEFT_RIGHT
                    normal.orientation = orient
                    pressed.orientation = orient
                    selected.orientation = orient
                }
                0 -> {
                    val orient = GradientDrawable.Orientation.TOP_BOTTOM
                    normal.orientation = orient
                    pressed.orientation = orient
                    selected.orientation = orient
                }
            }
        } else {
            // Without a complete gradient, each state gets its own solid colour.
            normal.setColor(fillColor)
            pressed.setColor(pressedFillColor)
            selected.setColor(selectedFillColor)
        }
        normal.shape = GradientDrawable.RECTANGLE
        pressed.shape = GradientDrawable.RECTANGLE
        selected.shape = GradientDrawable.RECTANGLE
        // The -1 mask uses a single radius for every corner; any other mask builds a per-corner
        // array from the flags.
        if (cornerMask == -1) {
            val r = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX,
                cornerRadius.toFloat(),
                resources.displayMetrics
            )
            normal.cornerRadius = r
            pressed.cornerRadius = r
            selected.cornerRadius = r
        } else {
            val radii = getCornerRadiusByPosition()
            normal.cornerRadii = radii
            pressed.cornerRadii = radii
            selected.cornerRadii = radii
        }
        // Strokes are set only when the normal stroke colour is non-zero; pressed and selected
        // then use their own width and colour, which default to the normal ones.
        if (strokeColor != 0) {
            normal.setStroke(strokeWidth, strokeColor)
            pressed.setStroke(pressedStrokeWidth, pressedStrokeColor)
            selected.setStroke(selectedStrokeWidth, selectedStrokeColor)
        }
        val sd = stateDrawable
        // StateListDrawable takes the first matching entry, so a view that is both pressed and
        // selected shows the pressed shape, and the empty state set, which matches anything, must
        // be added last.
        sd.addState(intArrayOf(android.R.attr.state_pressed), pressed)
        sd.addState(intArrayOf(android.R.attr.state_selected), selected)
        sd.addState(IntArray(0), normal)
        // With no stroke width, no corner radius, no fill colour and no gradient, the existing
        // background is kept.
        if (strokeWidth <= 0 && cornerRadius <= 0 && fillColor == 0 &&
            (gradientStartColor == -1 || gradientEndColor == -1)) return
        background = sd
    }
}
