/*
 * Switches low-current mode through the view model once a connection is confirmed. Every failure
 * path, whether not connected, an unsuccessful result or a thrown exception, shows a toast and
 * calls syncLowCurrentModeSwitch so the toggle can be brought back in line.
 */
package com.dratanex.iot.connect.ui.dev

import com.dratanex.iot.connect.R
import logging.AppLogger

/**
 * 设置小电流模式
 * @param enabled true-开启小电流模式，false-关闭小电流模式
 */
internal suspend fun PB610DetailActivity.setLowCurrentModeEnabled(enabled: Boolean) {
    try {
        // 先检查是否已连接设备
        val isConnected = viewModel.checkConnected()
        
        if (!isConnected) {
            PB610BaseActivity.showToast(this, getString(R.string.str100000000000194), false)
            syncLowCurrentModeSwitch()
            return
        }
        
        val result = viewModel.setLowCurrentMode(enabled)
        
        if (result.success) {
            AppLogger.d("PB610DetailActivity", "小电流模式设置成功: enabled=$enabled")
        } else {
            AppLogger.e("PB610DetailActivity", "小电流模式设置失败: enabled=$enabled")
            PB610BaseActivity.showToast(this, getString(R.string.str100000000000006), false)
            syncLowCurrentModeSwitch()
            // Only command failures, not a missing connection, ask the view model to re-check the
            // link.
            viewModel.verifyConnectionAfterCmdFailure()
        }
    } catch (e: Exception) {
        AppLogger.e("PB610DetailActivity", "小电流模式设置异常")
        PB610BaseActivity.showToast(this, getString(R.string.str100000000000006), false)
        syncLowCurrentModeSwitch()
        viewModel.verifyConnectionAfterCmdFailure()
    }
}
