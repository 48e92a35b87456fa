package com.dratanex.iot.connect.viewModel

import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.care.domain.model.ProductGroup
import com.dratanex.commonui.viewmodel.UiState

/**
 *  搜索界面的所有状态
 */
data class ScanDeviceUiState(
    val scanState: ScanUiState = ScanUiState.Scanning,
    val devices: List<BleScanDevice> = emptyList(),
    val productGroups: List<ProductGroup> = emptyList(),
    val selectedGroup: ProductGroup? = null
) : UiState
