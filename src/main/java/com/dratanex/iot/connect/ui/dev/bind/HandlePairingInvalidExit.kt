/*
 * Exits a pairing flow whose pairing is no longer valid. It clears the setup state, tries to
 * remove the device by MAC, then opens the home screen and closes the setup activity.
 */
package com.dratanex.iot.connect.ui.dev.bind

import com.dratanex.iot.connect.ui.MainActivity
import logging.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 配对失效时回到首页且不引导重新配对：
 *   1. viewModel.cleanUp()；
 *   2. removeDeviceByMac 失败仅记录，必须继续退出，不能停在配网页；
 *   3. MainActivity.openEntryScreen(activity) 回到首页；
 *   4. activity.finish() 关配网页。
 */
internal class HandlePairingInvalidExit(
    private val activity: BleDeviceSetupActivity,
    private val mac: String,
) {
    suspend fun execute() {
        // 1. 清理配网状态
        activity.viewModel.cleanUp()

        // 2. 删设备缓存：失败也得退首页，不能让配网流停在前台
        runCatching {
            // The removal runs on Dispatchers.IO. Any exception it throws is caught and logged, so
            // navigation home always follows.
            withContext(Dispatchers.IO) { activity.viewModel.removeDeviceByMac(mac) }
        }.onFailure { e ->
            AppLogger.error("BleDeviceSetup", "handlePairingInvalidExit: unbind error, mac=$mac, continue to home", e)
        }

        // 3. 回到首页
        MainActivity.openEntryScreen(activity)

        // 4. 关配网页
        activity.finish()
    }
}
