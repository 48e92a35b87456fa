/*
 * Routes each navigation event from the scan screen's view model to a destination. Power and ZC
 * devices go to device setup, device detail goes to the bind page, and a power device detail opens
 * the entry screen and then its detail screen. A minimum-version upgrade shows a confirm dialog.
 */
package com.dratanex.iot.connect.ui.dev.bind

import com.th3rdwave.safeareacontext.f_2
import com.dratanex.common.utils.MessageUtils
import com.dratanex.iot.connect.ui.MainActivity
import com.dratanex.iot.connect.ui.dev.PB610DetailActivity
import com.dratanex.iot.connect.viewModel.NavigationEvent

private suspend fun ScanDeviceActivity.handleNavigationEvent(event: NavigationEvent) {
    when (event) {
        is NavigationEvent.ToPowerDeviceSetup -> {
            BleDeviceSetupActivity.Launcher.launch(event.device, 6)
        }

        is NavigationEvent.ToZcDeviceSetup -> {
            val serialNo = event.device.productInfo?.serialNo
            // A ZC device without a product serial number is not set up; a message is shown
            // instead.
            if (!serialNo.isNullOrBlank()) {
                BleDeviceSetupActivity.Launcher.launch(event.device, 14)
            } else {
                MessageUtils.showMessage(0, 60, this, "Device productSerialNo is null!!!")
            }
        }

        is NavigationEvent.ToDeviceDetail -> {
            launchBindPage(this, event.device)
        }

        is NavigationEvent.ToPowerDeviceDetail -> {
            // If this yields null, the handler returns without opening any screen.
            val mac = f_2.r(event.device) ?: return
            MainActivity.openEntryScreen(this)
            PB610DetailActivity.launch(this, mac)
        }

        NavigationEvent.ShowProductMinVersionUpgrade -> {
            showConfirmDialog()
        }
    }
}
