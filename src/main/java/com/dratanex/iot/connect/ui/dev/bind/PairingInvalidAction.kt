/*
 * Dialog callback that runs the pairing-invalid exit at most once per activity. pendingFlag is set
 * before the coroutine launches, so repeat taps return early. The dialog argument is ignored.
 */
package com.dratanex.iot.connect.ui.dev.bind

import androidx.lifecycle.lifecycleScope
import com.dratanex.common.ext.launchCoroutine

/**
 * 配对无效弹框的退出处理：只允许触发一次，再次触发会提前返回（见 pendingFlag 判定）。
 */
class PairingInvalidAction(
    private val activity: BleDeviceSetupActivity,
    private val reason: String,
) : (Any?) -> Unit {
    override fun invoke(dialog: Any?) {
        if (activity.pendingFlag) return
        activity.pendingFlag = true
        activity.lifecycleScope.launchCoroutine {
            activity.handlePairingInvalidExit(reason)
        }
    }
}
