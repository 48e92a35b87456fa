/*
 * Builds a classic Android button for one of two listener demos chosen by mode, passing this
 * factory's log and state on to the listener it attaches.
 */
package com.dratanex.iot.connect.ui.demo

import android.content.Context
import android.view.View
import androidx.compose.runtime.MutableState

class ClickDemoViewFactory(
    private val log: StringBuilder,
    private val state: MutableState<String>,
    private val mode: Int
) : (Context) -> View {
    /**
     * mode is fixed at construction, so every View this factory makes is the same kind of button.
     */
    override fun invoke(context: Context): View = when (mode) {
        0 -> createButton(context, "3. 具名内部类 OnClickListener").apply {
            // Click path: the view calls NamedClickListener, which forwards to a DemoClickAction
            // built with the value 2.
            setOnClickListener(NamedClickListener(DemoClickAction(log, state, 2)))
        }
        else -> createButton(context, "11. OnLongClickListener (长按我)").apply {
            setOnLongClickListener(DemoLongClickListener(log, state))
        }
    }
}
