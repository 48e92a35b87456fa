/*
 * Builds a classic Android View for one of two listener demos picked by mode, and every log line
 * goes through appendLog with the constructor's log and state. In mode 0 the visible button
 * reaches the hidden one only by calling its performClick.
 */
package com.dratanex.iot.connect.ui.demo

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.compose.runtime.MutableState

/** 按 mode 创建演示 View 的工厂。 */
class DemoViewFactory(
    private val log: StringBuilder,
    private val state: MutableState<String>,
    private val mode: Int
) : (Context) -> View {
    override fun invoke(context: Context): View = when (mode) {
        // 9：通过可见按钮对隐藏的目标 View 调 performClick()
        0 -> {
            val observed = createButton(context, "(performClick target)").apply {
                setOnClickListener { appendLog(state, "[9-performClick] triggered", log) }
                // GONE takes the target out of layout and touch input, so its listener can only
                // run when the trigger calls performClick.
                visibility = View.GONE
            }
            LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(observed)
                addView(createButton(context, "9. performClick() 触发").apply {
                    // performClick calls the hidden view's OnClickListener directly, so the
                    // [9-performClick] line is logged without any touch on that view.
                    setOnClickListener { observed.performClick() }
                })
            }
        }
        // 默认：Lambda（SAM 转换）
        else -> createButton(context, "1. Lambda (SAM conversion)").apply {
            setOnClickListener { appendLog(state, "[1-Lambda] triggered", log) }
        }
    }
}
