/*
 * One-off UI effects for device setup. Because the class is sealed, every subtype is declared
 * here, so a when over these effects can be exhaustive without an else branch.
 */
package com.dratanex.iot.connect.viewModel

import deviceinfo.DeviceInfo2
import com.dratanex.care.domain.model.BaseBean
import com.dratanex.care.domain.repo.NewUsbDeviceInfo

/**
 * @description ui 事件流
 */
sealed class DeviceSetupUiEffect {

  object DismissEffect : DeviceSetupUiEffect()

  /**
   * This single effect type both shows (true) and hides (false) the connect loading indicator.
   */
  data class ConnectLoading(val show: Boolean) : DeviceSetupUiEffect(), BaseBean

  object RetryEffect : DeviceSetupUiEffect()

  object ExitEffect : DeviceSetupUiEffect()

  // WiFi 绑定完成
  data class BindSuccess(val mac: String = "") : DeviceSetupUiEffect(), BaseBean

  // 幽灵设备绑定完成
  data class GhostBindSuccess(val dev: DeviceInfo2) : DeviceSetupUiEffect(), BaseBean

  // USB 设备检测到
  data class UsbDeviceDetected(val info: NewUsbDeviceInfo) : DeviceSetupUiEffect(), BaseBean

  // USB 绑定完成
  data class UsbBindSuccess(val info: NewUsbDeviceInfo) : DeviceSetupUiEffect(), BaseBean
}
