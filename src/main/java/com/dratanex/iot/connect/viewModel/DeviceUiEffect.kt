/*
 * One-off device UI effects, each a data class carrying the device card, id or name and MAC it
 * concerns; sealed, so handlers can match every case exhaustively.
 */
package com.dratanex.iot.connect.viewModel

import com.dratanex.care.domain.model.BaseBean
import devicecard.DeviceItem

/**
 * 设备相关的 UI 事件（一次性副作用）。
 */
sealed class DeviceUiEffect {

  data class AutoConnectDevice(val cardInfo: DeviceItem) : DeviceUiEffect(), BaseBean

  data class UnbindSuccess(val deviceId: String) : DeviceUiEffect(), BaseBean

  data class UnbindFailed(val deviceId: String) : DeviceUiEffect(), BaseBean

  data class AuthFailed(val deviceName: String, val mac: String) : DeviceUiEffect(), BaseBean
}
