/*
 * Copies each send result with this adapter's key into the manager's send-result flow.
 */
package com.dratanex.device.mqtt.core

import kotlinx.coroutines.flow.FlowCollector

/**
 * 转发发送结果
 */
internal class SendResultCollector(
    private val isRetired: () -> Boolean,
    private val manager: MqttAppManager,
    private val adapterKey: String
) : FlowCollector<MqttSendResult> {
    override suspend fun emit(result: MqttSendResult) {
        // Once retired, results are dropped rather than forwarded.
        if (!isRetired()) {
            manager._sendResultFlow.emit(result.copy(adapterKey = adapterKey))
        }
    }
}
