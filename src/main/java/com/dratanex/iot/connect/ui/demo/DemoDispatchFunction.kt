/*
 * Sends one argument to one of ten branches chosen by kind, each casting the argument to the type
 * it expects, so a mismatched argument throws ClassCastException. The results differ in type: a
 * button, a Boolean, a view id, an iterator or a key:value string, among others.
 */
package com.dratanex.iot.connect.ui.demo

import android.content.Context
import android.view.View
import com.swmansion.gesturehandler.core.GestureHandler
import com.dratanex.iot.connect.viewModel.ScanTargetDevUiState
import com.dratanex.iot.connect.viewModel.ScanTargetDevViewModel
import com.dratanex.protocol.dynamic.schema.CommandSchema
import com.dratanex.rnmodule.data.toRNValue
import gesture.GestureStateTracker
import layout.ComposeHostLayout
import okio.internal.ResourceFileSystem
import okio.internal.ZipEntry

// Each kind maps the argument through a different, unrelated conversion.
internal class DemoDispatchFunction(private val kind: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? =
        when (kind) {
            // Kind 0 returns the labelled button with a DemoClickListener already attached.
            0 -> createButton(p1 as Context, "5. 方法引用 (::methodRef)").apply {
                setOnClickListener(DemoClickListener())
            }
            1 -> ScanTargetDevViewModel.mapUiState(p1 as ScanTargetDevUiState)
            2 -> CommandSchema.entryKey(p1 as Map.Entry<*, *>)
            3 -> toRNValue(p1)
            4 -> (p1 as Sequence<*>).iterator()
            5 -> ResourceFileSystem.a(p1 as ZipEntry)
            6 -> (p1 as View).id
            7 -> ComposeHostLayout(p1 as Map<String, Any>)
            8 -> (p1 as GestureHandler).let { handler ->
                val point = GestureStateTracker.sharedPoint
                // True only when isFinalState accepts handler.f and handler.H is false.
                GestureStateTracker.Companion.isFinalState(handler.f) && !handler.H
            }
            else -> (p1 as Map.Entry<*, *>).let { entry ->
                val key = entry.key as String
                val value = entry.value
                // For an entry with key "id" and value 5, the result is whatever s_2.a writes for
                // "id", followed by ":5".
                buildString {
                    kotlinx.serialization.json.internal.s_2.a(this, key)
                    append(':')
                    append(value)
                }
            }
        }
}
