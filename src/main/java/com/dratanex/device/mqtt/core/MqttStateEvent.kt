/*
 * Carries one state change as an event number, a code, and an optional detail and byte payload.
 */
package com.dratanex.device.mqtt.core

data class MqttStateEvent(
    val event: Int,
    val code: Int,
    val detail: String?,
    val payload: ByteArray?,
    val adapterKey: String = "",
)
