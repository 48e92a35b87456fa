/*
 * Collects the adapter's set-property result flow and logs each result on the activity through a
 * RequestResultCollector.
 */
package com.dratanex.iot.connect.ui.dev

import com.dratanex.device.mqtt.adapter.ugiot.adapter.UgMqttSdkAdapter

/**
 * 类型安全命令结果收集器，只处理属性设置结果。
 */
internal suspend fun collectSetPropertyResults(adapter: UgMqttSdkAdapter, activity: MQTTTestActivity) {
    adapter.setPropertyResultFlow.collect(RequestResultCollector(activity))
}
