/*
 * Opens the power bank page with the serial number and the model's display name, then finishes
 * this activity.
 */
package com.dratanex.iot.connect.ui.dev.bind

import com.dratanex.iot.connect.rn.AppRnPageLauncher
import app.device.product.PowerBankModel

internal suspend fun ScanDeviceActivity.navigateToRnPage(serialNumber: String, deviceModel: PowerBankModel) {
    AppRnPageLauncher.openPowerBank(this, serialNumber, deviceModel.getDisplayName())
    finish()
}
