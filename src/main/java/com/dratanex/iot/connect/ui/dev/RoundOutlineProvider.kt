/*
 * Clips a view to a rounded rectangle covering its full current bounds, with corners of the given
 * radius.
 */
package com.dratanex.iot.connect.ui.dev

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

class RoundOutlineProvider(
    val radius: Float,
) : ViewOutlineProvider() {
    override fun getOutline(
        view: View,
        outline: Outline,
    ) {
        outline.setRoundRect(0, 0, view.width, view.height, radius)
    }
}
