/*
 * Hands the state's product group list to the product group adapter.
 */
package com.dratanex.iot.connect.ui.dev.bind

import com.dratanex.iot.connect.viewModel.ScanDeviceUiState

private suspend fun ScanDeviceActivity.applyProductGroups(state: ScanDeviceUiState) {
    productGroupAdapter.c(state.productGroupList, null)
}
