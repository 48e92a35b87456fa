package com.dratanex.iot.connect.viewModel

import android.content.Intent

/** One-off events of the add-device screen. */
sealed interface ScanDeviceEffect {
    /** Starts [intent] for a result (the screen refreshes on return). */
    data class LaunchIntent(val intent: Intent) : ScanDeviceEffect
}
