package com.dratanex.iot.connect.viewModel

import com.dratanex.commonui.viewmodel.UiState
import com.dratanex.care.domain.model.BaseBean
import com.dratanex.iot.connect.guide.GuideDisplayData

/**
 * @description ui state
 */
data class DeviceSetupUiState constructor(
  val screen: ScreenState = ScreenState.Completed,
  val findState: FindState = FindState(),
  val wifiConfigState: WifiConfigState = WifiConfigState(),
  val failDisplayData: FailDisplayData? = null,
  val tipDisplayData: TipDisplayData? = null,
  val guideDisplayData: GuideDisplayData? = null,
) : UiState, BaseBean
