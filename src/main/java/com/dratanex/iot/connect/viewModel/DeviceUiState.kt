package com.dratanex.iot.connect.viewModel

import com.dratanex.commonui.viewmodel.UiState
import com.dratanex.care.domain.model.BaseBean

/**
 * 设备的 UI 状态（目前仅有占位字段）。
 */
data class DeviceUiState constructor(
  val placeholder: Unit = Unit,
) : UiState, BaseBean
