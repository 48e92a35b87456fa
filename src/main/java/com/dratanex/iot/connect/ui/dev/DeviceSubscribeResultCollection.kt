/*
 * Routes each device subscribe result from the adapter's flow to a DeviceSubscribeResultCollector,
 * which writes it to the activity log.
 */
package com.dratanex.iot.connect.ui.dev

import com.dratanex.device.mqtt.adapter.ugiot.adapter.UgMqttSdkAdapter

/**
 * 设备订阅结果集合Function
 *
 * 对应方法名称：[collect]
 * 所属类：[MQTTTestActivity]
 *
 */
suspend fun MQTTTestActivity.collectDeviceSubscribeResults(adapter: UgMqttSdkAdapter) {

    adapter.deviceSubscribeResultFlow.collect(DeviceSubscribeResultCollector(this))

}
