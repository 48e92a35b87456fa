/*
 * A switch view whose clicks flip a checked flag and animate two progress values, thumbProgress
 * and colorProgress, between 0 and 1. setChecked cancels any running animation and starts both
 * animators together from the current progress values, so a reversal midway continues from where
 * the thumb is. onDraw blends the unchecked and checked background colours channel by channel
 * using colorProgress. animateDuration and the colour fields are plain properties, read when the
 * next animation starts or the next frame is drawn.
 */
package com.dratanex.commonui.view

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import app.ui.AnimatorUpdateDispatcher
import app.ui.SwitchAnimatorListener

/**
 * 带过渡动画的开关视图，点击切换选中状态。
 */
class StatelessSwitchButton(context: Context) : View(context) {

    //background color for true
    var backgroundColorChecked = 0

    //button color for false
    var buttonColorUnchecked = 0

    //button color for true
    var buttonColorChecked = 0

    private var thumbProgress = 0.0f
    private var checked = false
    private var runningAnimatorSet: AnimatorSet? = null
    /**
     * Does nothing when the value is unchanged. Otherwise the target is 1 for checked and 0 for
     * unchecked, and no animators are built if both progress values already sit at the target.
     */
    fun setChecked(newChecked: Boolean) {
        if (checked != newChecked) {
            checked = newChecked
            clearAnimation()
            runningAnimatorSet?.cancel()
            runningAnimatorSet = null
            val finalThumbProgress = if (checked) 1f else 0f
            val colorProgress = if(checked) 1f else 0f
            if (thumbProgress != finalThumbProgress || this.colorProgress != colorProgress) {
                val animatorSet = AnimatorSet()
                val animatorThumb = ValueAnimator.ofFloat(thumbProgress, finalThumbProgress)
                animatorThumb.duration = animateDuration
                // The thumb animator writes thumbProgress directly; the colour animator's updates
                // are handed to an AnimatorUpdateDispatcher instead.
                animatorThumb.addUpdateListener { thumbProgress = it.animatedValue as Float }
                val animatorColor = ValueAnimator.ofFloat(this.colorProgress, colorProgress)
                animatorColor.duration = animateDuration

                animatorColor.addUpdateListener(AnimatorUpdateDispatcher(this, 0))
                animatorSet.playTogether(animatorThumb, animatorColor)
                animatorSet.addListener(SwitchAnimatorListener(this))
                animatorSet.start()
                // Kept so the next setChecked can cancel this set before starting a new one.
                runningAnimatorSet = animatorSet
            }
        }
    }

    /**
     * Blend weight for onDraw: 0 gives the unchecked background colour and 1 the checked one.
     */
    internal var colorProgress = 0.0f

    var animateDuration: Long = 0

    fun getOnCheckedChangeListener(): OnCheckedChangeListener? = null

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
    }

    interface OnCheckedChangeListener

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        measuredWidth
        measuredWidth
        measuredHeight
        throw NullPointerException()
    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        var width = 0
        var height = 0
        // Outside EXACTLY mode the size is only the padding, since width and height start at 0;
        // for example, 8 px of left and right padding yield a width of 16.
        width = if (widthMode == MeasureSpec.EXACTLY) {
            widthSize
        } else {
            paddingLeft + width + paddingRight
        }
        height = if (heightMode == MeasureSpec.EXACTLY) {
            heightSize
        } else {
            paddingTop + height + paddingBottom
        }
        setMeasuredDimension(width, height)
    }

    //background color for false
    var backgroundColorUnchecked = 0
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Each channel is a linear mix; for example, at colorProgress 0.25, an unchecked red of
        // 200 and a checked red of 0 give 150.
        Color.argb(
            (Color.alpha(backgroundColorUnchecked) * (1 - colorProgress) + Color.alpha(
                backgroundColorChecked
            ) * colorProgress).toInt(),
            (Color.red(backgroundColorUnchecked) * (1 - colorProgress) + Color.red(
                backgroundColorChecked
            ) * colorProgress).toInt(),
            (Color.green(backgroundColorUnchecked) * (1 - colorProgress) + Color.green(
                backgroundColorChecked
            ) * colorProgress).toInt(),
            (Color.blue(backgroundColorUnchecked) * (1 - colorProgress) + Color.blue(
                backgroundColorChecked
            ) * colorProgress).toInt()
        )
        throw NullPointerException()
    }

    init {
        // 点击切换选中状态
        setOnClickListener { setChecked(!checked) }
    }
}
