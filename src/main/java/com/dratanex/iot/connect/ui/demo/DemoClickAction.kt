/*
 * Callback with no arguments whose kind picks its effect: kind 0 clears the shared log, and every
 * other kind appends a fixed click message through appendLog.
 */
package com.dratanex.iot.connect.ui.demo

import androidx.compose.runtime.MutableState
import kotlin.Function0

internal class DemoClickAction(
    private val builder: StringBuilder,
    private val state: MutableState<String>,
    private val kind: Int
) : Function0<Any?> {
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                // Empties the buffer and the shown text together.
                builder.setLength(0)
                state.value = ""
            }
            1 -> appendLog(state, "[7-SelfClickView] clicked", builder)
            else -> appendLog(state, "[3-NamedClass] clicked", builder)
        }
        return Unit
    }
}
