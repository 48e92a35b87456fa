/*
 * Turns a MessageEvent into text and shows it as a short toast from a JobTrackingFragment.
 */
package com.dratanex.iot.connect.base

import com.dratanex.common.utils.ToastUtils
import com.dratanex.commonui.viewmodel.MessageEvent

fun JobTrackingFragment.handleMessageEvent(event: MessageEvent) {
    val message = when (event) {
        is MessageEvent.ResourceString -> {
            val parameters = event.arguments
            when(parameters.isEmpty()){
                true -> getString(event.resId)
                false -> getString(event.resId,*parameters.toTypedArray())
            }
        }
        is MessageEvent.DynamicString -> event.text
    }
    // Posted to the UI thread; with no attached activity or context, nothing is shown.
    activity?.runOnUiThread {
        context?.let { ToastUtils.showShort(it, message) }
    }
}
