/*
 * Suspends while collecting the view model's device-name flow, handing each value to a
 * DeviceNameCollector.
 */
package com.dratanex.iot.connect.ui.dev

/**
 * 收集设备名称 Flow 更新
 */
private suspend fun PB610DetailActivity.collectDeviceName() {
    viewModel.deviceNameFlow.collect(
        DeviceNameCollector(this@collectDeviceName)
    )
}
