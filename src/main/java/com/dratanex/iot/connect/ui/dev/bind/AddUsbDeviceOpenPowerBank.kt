/*
 * Moves the user from device setup to the power bank page, opening the entry screen first and then
 * the page for resolvedSn with the model's display name.
 */
package com.dratanex.iot.connect.ui.dev.bind

import com.dratanex.iot.connect.rn.AppRnPageLauncher
import com.dratanex.iot.connect.ui.MainActivity
import app.device.product.PowerBankModel

internal class AddUsbDeviceOpenPowerBank(
    private val activity: BleDeviceSetupActivity,
    private val resolvedSn: String,
    private val deviceModel: PowerBankModel,
) {
    suspend operator fun invoke() {
        MainActivity.openEntryScreen(activity)
        AppRnPageLauncher.openPowerBank(
            activity,
            resolvedSn,
            deviceModel.getDisplayName(),
        )
    }
}
