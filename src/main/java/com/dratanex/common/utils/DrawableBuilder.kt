package com.dratanex.common.utils

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

/** Builds a rectangle drawable with per-corner radii (px) and a solid color. */
class DrawableBuilder {
    private var resources: Resources? = null
    private var radii = FloatArray(8)
    private var solidColor = 0

    fun setResources(resources: Resources) = apply { this.resources = resources }

    /** Corner radii: top-left, top-right, bottom-right, bottom-left. */
    fun setRoundRect(topLeft: Float, topRight: Float, bottomRight: Float, bottomLeft: Float) = apply {
        radii = floatArrayOf(topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft)
    }

    fun setSolidColor(color: Int) = apply { solidColor = color }

    fun create(): Drawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        cornerRadii = radii
        setColor(solidColor)
    }
}
