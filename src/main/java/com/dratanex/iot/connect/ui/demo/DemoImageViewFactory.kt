/*
 * For kind 0 it builds an ImageView for the given Context: the info icon, 24 px padding on each
 * side, a light grey background and clicks sent to ItemClickListener with the shared builder and
 * state. Any other kind ignores the argument and appends a log line.
 */
package com.dratanex.iot.connect.ui.demo

import android.content.Context
import android.widget.ImageView
import androidx.compose.runtime.MutableState
import com.dratanex.iot.connect.adapter.ItemClickListener

internal class DemoImageViewFactory(
    private val builder: StringBuilder,
    private val state: MutableState<String>,
    private val kind: Int
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> return ImageView(p1 as Context).apply {
                setImageResource(android.R.drawable.ic_menu_info_details)
                contentDescription = "8. ImageView Click"
                setPadding(24, 24, 24, 24)
                setBackgroundColor(0xFFE0E0E0.toInt())
                setOnClickListener(ItemClickListener(2, builder, state))
            }
            else -> appendLog(state, "[10-FnObject] clicked", builder)
        }
        // Only reached by the logging branch; kind 0 returns the view earlier.
        return Unit
    }
}
