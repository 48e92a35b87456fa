/*
 * TextView subclass that sets its label, look and click listener in its own init block, so
 * constructing one with an action yields a ready clickable view.
 */
package com.dratanex.iot.connect.ui.demo

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView

// ---- 自定义 View（在构造内部设置 OnClickListener）----

internal class SelfClickView(
    context: Context,
    private val action: DemoClickAction
) : AppCompatTextView(context) {
    init {
        text = "7. 自定义 View（内部设置 OnClickListener）"
        textSize = 13f
        // setPadding takes pixels, so the 24 is not scaled for density.
        setPadding(24, 24, 24, 24)
        setBackgroundColor(0xFFE0E0E0.toInt())
        this.setOnClickListener {
            action()
        }
    }
}
