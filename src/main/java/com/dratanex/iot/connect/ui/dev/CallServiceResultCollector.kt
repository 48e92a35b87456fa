/*
 * Logs each service-call result from a flow to the test activity as three lines: the status with
 * code and request id, the target key, and the reply text.
 */
package com.dratanex.iot.connect.ui.dev

import com.dratanex.device.mqtt.adapter.ugiot.adapter.UgMqttRequestResult
import com.dratanex.device.mqtt.core.isMqttSuccess
import kotlinx.coroutines.flow.FlowCollector

internal class CallServiceResultCollector(private val activity: MQTTTestActivity) : FlowCollector<UgMqttRequestResult> {
    override suspend fun emit(value: UgMqttRequestResult) {
        // The success or failure label comes only from the MQTT success check on the code, and the
        // raw code is logged beside it.
        val status = if (value.code.isMqttSuccess()) "成功" else "失败"
        activity.appendLog("【调用服务结果】$status code=${value.code}, requestId=${value.requestId}")
        activity.appendLog("【调用服务 Target】${value.target?.key ?: ""}")
        // Uses the string reply if present, otherwise the reply bytes decoded as UTF-8, otherwise
        // an empty string.
        activity.appendLog(
            "【调用服务回复】${value.replyPayload ?: value.replyPayloadBytes?.toString(Charsets.UTF_8) ?: ""}"
        )
    }
}
