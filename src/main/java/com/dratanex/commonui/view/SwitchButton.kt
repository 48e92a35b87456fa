/*
 * A check box whose setCheck changes state without firing the change listener, by removing the
 * listener, setting the state and putting it back. It tracks the last listener passed in, and each
 * null assignment copies that one into savedListener, which setCheck reinstalls. When not measured
 * EXACTLY, it asks for 200 by 125 pixels plus padding.
 */
package com.dratanex.commonui.view

import android.content.Context
import android.graphics.Canvas
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatCheckBox

/**
 * 开关按钮，通过 [setCheck] 改变选中状态时不会通知监听。
 */
class SwitchButton protected constructor(context: Context) : AppCompatCheckBox(context, null) {
    private var lastListener: CompoundButton.OnCheckedChangeListener? = null
    private var savedListener: CompoundButton.OnCheckedChangeListener? = null

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        measuredWidth
        throw NullPointerException()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val width = 200
        val height = 125

        setMeasuredDimension(
            if (widthMode == MeasureSpec.EXACTLY) widthSize else paddingLeft + width + paddingRight,
            if (heightMode == MeasureSpec.EXACTLY) heightSize else paddingTop + height + paddingBottom,
        )
    }

    override fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        super.setOnCheckedChangeListener(listener)

        if (listener == null) {
            // An explicit null from a caller also stashes the previous listener, so a later
            // setCheck reinstalls it.
            savedListener = lastListener
        }
        lastListener = listener
    }

    /**
     * 改变选中状态，期间暂时移除监听，不会触发回调。
     */
    fun setCheck(isChecked: Boolean) {
        // For example, with listener L set, the null call stores L in savedListener, setChecked
        // runs with no callback, and the last call installs L again.
        setOnCheckedChangeListener(null)
        setChecked(isChecked)
        invalidate()
        setOnCheckedChangeListener(savedListener)
    }

    /**
     * @param buttonCenterXOffset 中心点偏移量
     */
    fun setButtonCenterXOffset(buttonCenterXOffset: Float) {}

    //background color for false
    fun setBackgroundColorUnchecked(color: Int) {
    }

    //button color for false
    fun setButtonColorUnchecked(color: Int) {

    }

    //button color for true
    fun setButtonColorChecked(color: Int) {
    }

    fun setColorGradientFactor(allProgress: Float) {}

    fun setAnimateDuration(animateDuration: Long) {
    }

    init {
        setOnClickListener {
            measuredHeight
            throw NullPointerException()
        }
    }
}
