/*
 * Image view that spins repeatedly through full turns with a linear ObjectAnimator on its rotation
 * property. Direction, turn duration, auto-start and pivot fractions come from attributes, and the
 * pivot is reapplied from the fractions whenever the size changes. Attaching to a window starts
 * the spin when autoStart is set, while detaching cancels and drops the animator. The direction
 * and speed setters restart a running spin, which begins again from 0 degrees.
 */
package com.dratanex.commonui.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import ui.styleables.StyleableIds

class RotatingImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs, 0) {

    private var rotationAnimator: ObjectAnimator? = null
    private var rotationDirection: RotationDirection = RotationDirection.CLOCKWISE
    private var rotationDuration: Long = 1000
    private var autoStart: Boolean = true
    private var pivotXFraction: Float = 0.5f
    private var pivotYFraction: Float = 0.5f

    enum class RotationDirection {
        CLOCKWISE,
        COUNTER_CLOCKWISE
    }

    init {
        attrs?.let {
            val typedArray: TypedArray = this.context.obtainStyledAttributes(
                it,
                StyleableIds.secondaryAttrs
            )

            // In StyleableIds.secondaryAttrs, index 3 picks direction (1 means counter-clockwise,
            // anything else clockwise) and index 4 gives one turn's duration in ms. Index 0 is
            // auto-start, and indices 1 and 2 are the pivot fractions.
            rotationDirection = when (typedArray.getInt(3, 0)) {
                1 -> RotationDirection.COUNTER_CLOCKWISE
                else -> RotationDirection.CLOCKWISE
            }

            rotationDuration = typedArray.getInt(4, 1000).toLong()
            autoStart = typedArray.getBoolean(0, true)
            pivotXFraction = typedArray.getFloat(1, 0.5f)
            pivotYFraction = typedArray.getFloat(2, 0.5f)

            typedArray.recycle()
        }
        // The view has no size yet during construction, so this pivot is 0; onSizeChanged sets the
        // real one.
        pivotX = width * pivotXFraction
        pivotY = height * pivotYFraction
    }

    fun startRotation() {
        // A running animator is kept, so repeated calls do not stack animations.
        if (rotationAnimator?.isRunning == true) return

        val fromDegrees: Float
        val toDegrees: Float

        when (rotationDirection) {
            RotationDirection.CLOCKWISE -> {
                fromDegrees = 0f
                toDegrees = 360f
            }
            RotationDirection.COUNTER_CLOCKWISE -> {
                fromDegrees = 0f
                toDegrees = -360f
            }
        }

        // Each cycle runs from 0 to ±360 degrees and repeats forever; both ends show the same
        // pose, so the loop looks seamless.
        rotationAnimator = ObjectAnimator.ofFloat(this, "rotation", fromDegrees, toDegrees).apply {
            duration = rotationDuration
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (autoStart) {
            startRotation()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A later attach with autoStart builds a new animator that starts from 0 degrees.
        rotationAnimator?.cancel()
        rotationAnimator = null
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Example: a 48 px square with fractions 0.5 pivots at (24, 24).
        pivotX = w * pivotXFraction
        pivotY = h * pivotYFraction
    }

    fun setImageResourceWithAutoSize(resId: Int) {
        setImageResource(resId)
        // adjustViewBounds lets the view size follow the drawable's aspect ratio, and
        // CENTER_INSIDE only scales down.
        adjustViewBounds = true
        scaleType = ImageView.ScaleType.CENTER_INSIDE
    }

    fun setRotationDirection(direction: RotationDirection) {
        if (rotationDirection != direction) {
            rotationDirection = direction
            // 正在旋转时按新方向重新开始
            if (rotationAnimator?.isRunning == true) {
                rotationAnimator?.cancel()
                rotationAnimator = null
                startRotation()
            }
        }
    }

    fun setRotationSpeed(speedMs: Long) {
        // speedMs is the duration of one full turn, so larger values spin slower. Without an
        // animator the value waits for the next start. A running one is cancelled so that
        // startRotation builds a new animator, which restarts from 0 degrees.
        if (rotationDuration != speedMs) {
            rotationDuration = speedMs
            rotationAnimator?.let { animator ->
                animator.duration = speedMs
                if (animator.isRunning) {
                    animator.cancel()
                    startRotation()
                }
            }
        }
    }
}
