/*
 * Hands each ScanDeviceUiState it receives to a new UiStateRenderer, built for that one call and
 * run inside the main dispatcher.
 */
package com.dratanex.iot.connect.ui.dev.bind

import com.dratanex.iot.connect.viewModel.ScanDeviceUiState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UiStateCollector(
    private val activity: ScanDeviceActivity
) {
    suspend operator fun invoke(state: ScanDeviceUiState) {
        // Views are updated on the main thread
        withContext(Dispatchers.Main) {
            UiStateRenderer(state, activity).invoke()
        }
    }
}
