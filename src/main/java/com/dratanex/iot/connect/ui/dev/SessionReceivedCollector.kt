/*
 * Appends each received session message, unchanged, to the activity log under a fixed prefix.
 */
package com.dratanex.iot.connect.ui.dev

import kotlinx.coroutines.flow.FlowCollector

/**
 * 会话Received集合Collector类
 *
 * 对应方法：
 * - [emit]         -> emit
 *
 * 所属类：[MQTTTestActivity]
 */
class SessionReceivedCollector(private val activity: MQTTTestActivity): FlowCollector<String> {

    override suspend fun emit(value: String) {
        activity.appendLog("【Session 收到内容】$value")
    }
}
