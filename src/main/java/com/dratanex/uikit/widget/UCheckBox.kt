/*
 * Checkbox that can also draw itself as a radio button, chosen by an integer attribute, with a
 * fixed 16dp minimum size, no padding and a transparent background. The constructor sets the
 * sizing first and then assigns checkType from layout attributes.
 */
package com.dratanex.uikit.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatCheckBox

import com.dratanex.iot.connect.R
import androidx.core.content.ContextCompat

import util.DimensionUtils

import styleable.TitleBarStyleable

class UCheckBox(context: Context, attrs: AttributeSet?) : AppCompatCheckBox(context, attrs, 0) {

    /**
     * The setter stores 1 as given and turns any other value into 0. It reloads the button
     * drawable on every assignment: uikit_radio_button for 1, uikit_checkbox_button otherwise.
     */
    var checkType: Int = 0
        set(value) {
            field = if (value == 1) 1 else 0
            val resId = if (checkType == 1) {
                R.drawable.uikit_radio_button
            } else {
                R.drawable.uikit_checkbox_button
            }
            buttonDrawable = ContextCompat.getDrawable(context, resId)
        }

    init {
        // TextView's minWidth/minHeight and View's minimumWidth/minimumHeight are separate
        // settings, so both pairs get the same pixel size.
        DimensionUtils.getDimensionPixelSize(R.dimen.dp_16, this).apply {
            minWidth = this
            minHeight = this
            minimumWidth = this
            minimumHeight = this
        }
        setPadding(0, 0, 0, 0)
        setBackgroundColor(Color.TRANSPARENT)
        isClickable = true

        context.obtainStyledAttributes(attrs, TitleBarStyleable.UCheckBox, 0, 0).apply {
            try {
                checkType = getInt(0, 0)
            } finally {
                recycle()
            }
        }
    }
}
