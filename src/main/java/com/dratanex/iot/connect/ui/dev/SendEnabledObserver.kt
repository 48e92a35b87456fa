/*
 * Mirrors the enabled flag onto the send button and, when sending becomes disallowed while a
 * transfer is running, cancels that wallpaper send.
 */
package com.dratanex.iot.connect.ui.dev

/** 可发送状态观察者：更新发送按钮可用状态，不可用且正在发送时取消发送。 */
internal class SendEnabledObserver(private val activity: PB610ScreenSettingsActivity) {
    suspend operator fun invoke(enabled: Boolean) {
        activity.binding.btnSend.isEnabled = enabled
        if (!enabled && activity.viewModel.isSending()) {
            activity.viewModel.cancelWallpaperSend()
        }
    }
}
