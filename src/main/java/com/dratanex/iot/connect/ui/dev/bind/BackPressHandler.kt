package com.dratanex.iot.connect.ui.dev.bind

import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.viewModel.ScreenState
import com.dratanex.iot.connect.viewModel.WifiSetupStep
import com.dratanex.uikit.dialog.CommonDialogFragment

internal fun BleDeviceSetupActivity.handleBackPressed() {
    when (val s = viewModel.uiStateValue.screen) {
        is ScreenState.PairingInvalid -> showPairingInvalidDialog(s.mac)
        // Intercept back during active WiFi provisioning when not yet successful.
        // The success step falls through to the default handling.
        is ScreenState.SettingUp -> {
            // Every step except Success counts as in flight. Back then opens an exit confirmation
            // instead of navigating.
            val isInFlight = s.step != WifiSetupStep.Success
            if (isInFlight) {
                // Guard against leaking dialogs when activity is finishing.
                if (!isFinishing && !isDestroyed) {
                    // Avoid duplicate dialogs created under tag `ExitBindConfirmDialog`.
                    if (supportFragmentManager.findFragmentByTag("ExitBindConfirmDialog") == null) {
                        val dialog = CommonDialogFragment.create(
                            title = getString(R.string.str100000000000007),
                            content = getString(R.string.str100000000000072),
                            primaryText = getString(R.string.str100000000000116)
                        )
                        dialog.show(supportFragmentManager)
                    }
                }
            } else {
                // A false result means the ViewModel did not consume back, so setup is exited.
                if (!viewModel.onBackPressed()) {
                    viewModel.exitSetup()
                }
            }
        }
        else -> {
            if (!viewModel.onBackPressed()) {
                viewModel.exitSetup()
            }
        } // other screens let ViewModel decide
    }
}
