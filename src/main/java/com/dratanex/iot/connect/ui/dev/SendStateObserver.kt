/*
 * Forwards each SendState to the activity's renderSendState, which makes all the rendering
 * decisions.
 */
package com.dratanex.iot.connect.ui.dev

import com.dratanex.iot.connect.viewModel.SendState

/** 发送状态观察者：交给 activity 渲染发送状态。 */
internal class SendStateObserver(private val activity: PB610ScreenSettingsActivity) {
    suspend operator fun invoke(state: SendState) {
        activity.renderSendState(state)
    }
}
