/*
 * Zero-argument function object whose single behaviour is fixed by mode at construction, so every
 * call of one instance either resets or logs.
 */
package com.dratanex.iot.connect.ui.demo

import androidx.compose.runtime.MutableState

// mode 0：清空日志；其余：记录一次 Compose 点击。
class ClearLogAction(
    private val log: StringBuilder,
    private val state: MutableState<String>,
    private val mode: Int
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            0 -> {
                log.clear()
                // Resetting state along with the builder keeps the shown text in step with the now
                // empty log.
                state.value = ""
            }
            else -> appendLog(state, "[13-ComposeClick] — 不应被hook", log)
        }
    }
}
