/*
 * Builds a view for the given Context: kind 0 gives a SelfClickView tied to a kind-1
 * DemoClickAction, and other kinds give a button whose listener wraps a kind-1
 * DemoImageViewFactory through b0_2.
 */
package com.dratanex.iot.connect.ui.demo

import android.content.Context
import androidx.compose.runtime.MutableState
import com.swmansion.rnscreens.b0_2

internal class DemoViewFactory2(
    private val builder: StringBuilder,
    private val state: MutableState<String>,
    private val kind: Int
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        // Every kind needs a Context here, or the cast throws.
        val context = p1 as Context
        return when (kind) {
            0 -> SelfClickView(context, DemoClickAction(builder, state, 1))
            else -> createButton(context, "10. Kotlin 函数对象 SAM").apply {
                setOnClickListener(b0_2(DemoImageViewFactory(builder, state, 1), 3))
            }
        }
    }
}
