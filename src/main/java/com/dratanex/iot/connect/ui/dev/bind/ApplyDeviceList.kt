/*
 * Hides the scan animation once the state's device list is non-empty, then hands the list to the
 * device adapter.
 */
package com.dratanex.iot.connect.ui.dev.bind

import com.dratanex.iot.connect.viewModel.ScanDeviceUiState

private suspend fun ScanDeviceActivity.applyDeviceList(state: ScanDeviceUiState) {
    if (state.deviceList.isNotEmpty()) {
        setScanAnimationVisible(false)
    }
    scanDeviceAdapter.c(state.deviceList, null)
    applyUiState(scanRequested)
}
