/*
 * Draws a round button: a filled circle and an outline of the same radius at the view centre, with
 * an optional icon on top and an optional shadow on the fill. The constructor reads all styling
 * once from a typed array and configures the two paints, and onMeasure sizes the view to the
 * diameter plus room for the shadow. onDraw stores the centre each time it runs, and onTouchEvent
 * measures against that stored centre, so hit-testing follows the last drawn frame.
 */
package com.dratanex.commonui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.hypot
import ui.styleables.StyleableIds

//圆形悬浮按钮 带半透明阴影
class ShadowCircleButton(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private var centerX = 0f
    private var centerY = 0f
    /**
     * Serves as the size when no explicit diameter is given, and also as the icon's edge length in
     * onDraw; init reads it again from attributes.
     */
    private var defaultDiameter = 24f * resources.displayMetrics.density
    private var shadowRadius = 0f
    private var shadowDx = 0f
    private var shadowDy = 0f
    private var icon: Drawable? = null
    private var explicitDiameter = 0f  // attribute-set diameter, 0 = not set

    /** Diameter for layout: explicit attribute > default. */
    private val effectiveDiameter: Float
        get() = if (explicitDiameter > 0f) explicitDiameter else defaultDiameter

    private val radius: Float
        get() = effectiveDiameter / 2f

    init {
        val density = resources.displayMetrics.density
        var strokeWidth = 1.0f * density
        defaultDiameter = 24f * density

        val ta = context.obtainStyledAttributes(
            attrs, StyleableIds.tertiaryAttrs, 0, 0
        )
        // Each read falls back to the value already held, so an absent attribute keeps the
        // density-scaled default.
        strokeWidth = ta.getDimension(9, strokeWidth)
        val shadowColor = ta.getColor(4, 0x1A000000)
        val bg = ta.getColor(1, Int.MIN_VALUE)
        val stroke = ta.getColor(8, Color.WHITE)
        shadowRadius = ta.getDimension(7, shadowRadius)
        shadowDx = ta.getDimension(5, shadowDx)
        shadowDy = ta.getDimension(6, shadowDy)
        icon = ta.getDrawable(2)
        defaultDiameter = ta.getDimension(3, defaultDiameter)
        explicitDiameter = ta.getDimension(0, explicitDiameter)
        ta.recycle()

        // Int.MIN_VALUE marks a missing background colour, and the fill then uses the shadow
        // colour instead.
        val effectiveBg = if (bg == Int.MIN_VALUE) shadowColor else bg
        strokePaint.apply {
            color = stroke
            this.strokeWidth = strokeWidth
        }
        fillPaint.apply {
            color = effectiveBg
            if (shadowRadius > 0f) {
                setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor)
                // Switches the view to a software layer so the fill paint's shadow layer is
                // rendered; without a shadow radius neither call is made.
                setLayerType(LAYER_TYPE_SOFTWARE, this)
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        centerX = width / 2f
        centerY = height / 2f
        val r = radius
        canvas.drawCircle(centerX, centerY, r, fillPaint)
        canvas.drawCircle(centerX, centerY, r, strokePaint)
        icon?.let { d ->
            val half = defaultDiameter / 2
            d.setBounds(
                (centerX - half).toInt(), (centerY - half).toInt(),
                (centerX + half).toInt(), (centerY + half).toInt(),
            )
            d.draw(canvas)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val d = effectiveDiameter
        // Shadow room is added only when a shadow radius is set. For example, diameter 48,
        // shadowRadius 4 and shadowDx -2 give a natural width of 54 px, which resolveSize then
        // fits to the parent's spec.
        val extraW = if (shadowRadius > 0f) shadowRadius + abs(shadowDx) else 0f
        val extraH = if (shadowRadius > 0f) shadowRadius + abs(shadowDy) else 0f
        val naturalW = (d + extraW).toInt()
        val naturalH = (d + extraH).toInt()
        setMeasuredDimension(
            resolveSize(naturalW, widthMeasureSpec),
            resolveSize(naturalH, heightMeasureSpec),
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val distance = hypot(
            (event.x - centerX).toDouble(),
            (event.y - centerY).toDouble()
        )
        // Outside the circle the event is not consumed. For example, with centre (30,30) and
        // radius 24, a touch at (50,45) lies 25 away and is passed on; rejecting a down event also
        // keeps the rest of that gesture from this view.
        if (distance > radius) return false
        return super.onTouchEvent(event)
    }

    fun setIcon(resId: Int) {
        icon = context.getDrawable(resId)
        invalidate()
    }

    fun setIcon(drawable: Drawable?) {
        icon = drawable
        invalidate()
    }
}
