/*
 * Color helpers: one loads a drawable tinted with a color resource, and one rebuilds a color with
 * a new alpha.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable

object ResourceUtils {
    /**
     * 读取图片资源，并设置颜色tint 也可以通过 定义selector 方式来操作
     */
    @JvmStatic
    fun getDrawable(context: Context, iconId: Int, colorId: Int): Drawable? {
        val color = context.getColor(colorId)
        val drawable = context.getDrawable(iconId)
        drawable?.setTint(color)
        return drawable
    }

    /**
     * 获取不同透明度的颜色值
     */
    @JvmStatic
    fun getOpacityColor(color: Int, opacity: Float): Int {
        // Alpha is 255 times opacity, truncated, so 0.5 gives 127; the color's own alpha is
        // discarded and its RGB kept.
        val alpha = (255 * opacity).toInt()
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        return Color.argb(alpha, red, green, blue)
    }
}
