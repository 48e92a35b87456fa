/*
 * Models a message to show, either as literal text or as one fixed string resource filled with
 * format arguments.
 */
package com.dratanex.commonui.viewmodel

import androidx.annotation.StringRes
import com.dratanex.iot.connect.R

sealed class MessageEvent {
    data class DynamicString(val text: String) : MessageEvent()
    class ResourceString(
        val arguments: List<Any?>,
    ) : MessageEvent() {
        @StringRes
        val resId: Int = R.string.str100000000000292
    }
}
