/*
 * Ignores blank names and renames through the view model. On failure it logs the BLE MAC and
 * error, then posts RenameFailureToast to the view after 500 ms.
 */
package com.dratanex.iot.connect.ui.fragment.home

import deviceinfo.DeviceInfo2
import com.dratanex.care.domain.model.HomeDevice
import logging.AppLogger

suspend fun DevicesFragment.renameDevice(
    newName: String,
    device: HomeDevice<out DeviceInfo2>
) {
    if (newName.isBlank()) return
    val result = viewModel.renameDev(device.device, newName)
    result.onFailure { error ->
        AppLogger.e(logTag, "Rename dev ${device.device.bleMac} fail: ${error.message}")
        view?.postDelayed(RenameFailureToast(this), 500)
    }
}
