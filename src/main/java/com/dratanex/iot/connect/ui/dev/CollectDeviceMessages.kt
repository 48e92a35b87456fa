/*
 * Collects the adapter's device message flow and logs each message on the activity through a
 * DeviceMessageCollector.
 */
package com.dratanex.iot.connect.ui.dev

import com.dratanex.device.mqtt.adapter.ugiot.adapter.UgMqttSdkAdapter

/**
 * 类型安全设备消息收集器。
 */
internal suspend fun collectDeviceMessages(adapter: UgMqttSdkAdapter, activity: MQTTTestActivity) {
    adapter.deviceMessageFlow.collect(DeviceMessageCollector(activity))
}
