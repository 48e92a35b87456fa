/*
 * Pairs an SDK return code with a request id and an adapter key.
 */
package com.dratanex.device.mqtt.core

data class MqttRequest(
    val rc: Int,
    val requestId: Int,
    val adapterKey: String = ""
)
