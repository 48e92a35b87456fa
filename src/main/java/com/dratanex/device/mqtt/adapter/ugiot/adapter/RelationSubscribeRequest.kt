/*
 * Pairs a request id with its result code; accepted is true when isMqttSuccess holds for that
 * code.
 */
package com.dratanex.device.mqtt.adapter.ugiot.adapter

import com.dratanex.device.mqtt.core.isMqttSuccess

data class RelationSubscribeRequest(
    val requestId: Int,
    val code: Int,
) {
    val accepted: Boolean
        get() = code.isMqttSuccess()
}
