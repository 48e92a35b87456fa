package com.dratanex.iot.connect.ui.dev.bind

import com.dratanex.iot.connect.rn.AppRnPageLauncher
import model.DeviceModel

internal suspend fun ScanDeviceActivity.navigateToRnPage(serialNumber: String, deviceModel: DeviceModel) {
    AppRnPageLauncher.openPowerBank(this, serialNumber, deviceModel.displayName)
    // Closing the scan screen means Back from the opened page does not return to scanning.
    finish()
}
