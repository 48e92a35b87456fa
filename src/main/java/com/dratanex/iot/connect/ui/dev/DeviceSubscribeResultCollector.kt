/*
 * Turns each device subscribe result into log lines on the activity, appended in a fixed order for
 * every value. The status line with code and request id comes first, then the target key and the
 * subscribe flags. A detail line is added only when detail has text.
 */
package com.dratanex.iot.connect.ui.dev

import com.dratanex.device.mqtt.adapter.ugiot.adapter.UgMqttDeviceSubscribeResult
import com.dratanex.device.mqtt.core.isMqttSuccess
import kotlinx.coroutines.flow.FlowCollector

/**
 * 设备订阅结果收集器类
 *
 * 对应方法：
 * - [emit]         -> emit
 *
 * 所属类：[MQTTTestActivity]
 */
class DeviceSubscribeResultCollector(private val activity: MQTTTestActivity): FlowCollector<UgMqttDeviceSubscribeResult> {

    override suspend fun emit(value: UgMqttDeviceSubscribeResult) {
        val result = value
        val status = if (result.code.isMqttSuccess()) "成功" else "失败"

        activity.appendLog("【设备订阅结果】$status code=${result.code}, requestId=${result.requestId}")

        // A null target logs an empty key, not the text null.
        activity.appendLog("【设备订阅 Target】${result.target?.key.orEmpty()}")

        activity.appendLog("【设备订阅 Flags】${result.subscribeFlags}")

        if (!result.detail.isNullOrBlank()) {

            activity.appendLog("【设备订阅详情】${result.detail}")

        }
    }
}
