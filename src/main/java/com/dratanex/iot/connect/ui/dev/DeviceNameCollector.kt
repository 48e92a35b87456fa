/*
 * Receives each device name from the flow, writes it into the detail screen's device-name row
 * text, and logs it at debug level.
 */
package com.dratanex.iot.connect.ui.dev

import kotlinx.coroutines.flow.FlowCollector
import logging.AppLogger

/**
 * 设备名称收集器：收集设备名称 Flow 更新
 */
class DeviceNameCollector(
    private val activity: PB610DetailActivity
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        activity.binding.deviceNameRow.deviceNameValue.text = value
        AppLogger.d("PB610DetailActivity", "设备名称更新: $value")
    }
}
