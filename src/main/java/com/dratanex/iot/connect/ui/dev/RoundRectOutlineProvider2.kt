/*
 * Outline provider giving a view a rounded rectangle over its full current width and height with a
 * fixed radius.
 */
package com.dratanex.iot.connect.ui.dev

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

class RoundRectOutlineProvider2(private val radius: Float) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, radius)
    }
}
