/*
 * One-shot UI navigation events: four carry the device to open in a detail or setup screen, and
 * one object requests the minimum-version upgrade prompt.
 */
package com.dratanex.iot.connect.viewModel

import deviceinfo.DeviceInfo2
import com.dratanex.care.domain.device.setup.model.BleScanDevice

/**
 * 页面跳转等 UI 事件
 */
sealed class NavigationEvent {
    data class ToDeviceDetail(val device: DeviceInfo2) : NavigationEvent()
    data class ToPowerDeviceSetup(val device: BleScanDevice) : NavigationEvent()
    data class ToZcDeviceSetup(val device: BleScanDevice) : NavigationEvent()
    data class ToPowerDeviceDetail(val device: DeviceInfo2) : NavigationEvent()
    data object ShowProductMinVersionUpgrade : NavigationEvent()
}
