/*
 * Reads the screen settings from Bluetooth through the view model unless a send is already in
 * progress, and logs any exception under the activity's tag instead of rethrowing it.
 */
package com.dratanex.iot.connect.ui.dev

import logutil.ErrorLog

/** 从蓝牙读取屏幕设置（非发送时），失败打日志。 */
internal class LoadScreenSettingsTask(private val activity: PB610ScreenSettingsActivity) {
    suspend operator fun invoke() {
        if (activity.viewModel.isSending()) return
        try {
            activity.viewModel.loadUserConfigFromBle()
        } catch (e: Exception) {
            ErrorLog.logWithTag(
                "从蓝牙读取屏幕设置失败: ",
                e.message,
                "PB610ScreenSettingsActivity",
                null
            )
        }
    }
}
