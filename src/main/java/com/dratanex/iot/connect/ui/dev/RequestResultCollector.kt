/*
 * Logs each request result under set-property labels: a success or failure line with code and
 * request id, the target key and the reply text.
 */
package com.dratanex.iot.connect.ui.dev

import com.dratanex.device.mqtt.adapter.ugiot.adapter.UgMqttRequestResult
import com.dratanex.device.mqtt.core.isMqttSuccess
import kotlinx.coroutines.flow.FlowCollector

/**
 * 请求结果收集器类
 *
 * 对应方法：
 * - [emit]         -> emit
 *
 * 所属类：[MQTTTestActivity]
 */
class RequestResultCollector(private val activity: MQTTTestActivity): FlowCollector<UgMqttRequestResult> {

    override suspend fun emit(value: UgMqttRequestResult) {
        val result = value
        val status = if (result.code.isMqttSuccess()) "成功" else "失败"

        activity.appendLog("【设置属性结果】$status code=${result.code}, requestId=${result.requestId}")

        activity.appendLog("【设置属性 Target】${result.target?.key.orEmpty()}")
        // The text payload wins, and the bytes are decoded only when it is null. If both are null,
        // the reply line is still written, just empty.
        val response = result.replyPayload ?: result.replyPayloadBytes?.let { String(it) }.orEmpty()

        activity.appendLog("【设置属性回复】$response")
    }

}
