package com.dratanex.iot.connect.viewModel

import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.care.domain.model.ProductGroup
import com.dratanex.commonui.viewmodel.UiState

/**
 *  搜索界面的所有状态
 */
data class ScanDeviceUiState(
    val screenState: ScanUiState = ScanUiState.IdleState,
    val deviceList: List<BleScanDevice> = emptyList(),
    val productGroupList: List<ProductGroup> = emptyList(),
    val selectGroup: ProductGroup? = null
) : UiState
