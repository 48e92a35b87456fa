/*
 * Provides extension helpers that interpret integer return codes, where zero means success, and
 * that turn a request's code into a Result whose failure message names the code.
 */
package com.dratanex.device.mqtt.core

fun Int.isMqttSuccess(): Boolean = this == 0

fun MqttConnectionState.isConnected(): Boolean = this is MqttConnectionState.Connected

/**
 * Also accepts 200 as a success, so 0 and 200 pass while -1 fails.
 */
fun Int.isMqttResultSuccess(): Boolean =
    this == 200 || this.isMqttSuccess()

/**
 * Only rc is checked, so a request with rc -5210 yields a failure reading "<operation> not
 * accepted: MQTT_DISCONNECTED".
 */
fun MqttRequest.toAcceptedResult(operation: String): Result<MqttRequest> {
    return if (rc.isMqttSuccess()) {
        Result.success(this)
    } else {
        Result.failure(Exception("$operation not accepted: ${rc.mqttErrorName()}"))
    }
}

/** Maps an SDK return code to a readable name. */
fun Int.mqttErrorName(): String {
    // Unlisted codes fall back to UNKNOWN_ followed by the number, for example UNKNOWN_-42.
    return when (this) {
        0 -> "SUCCESS"
        -1 -> "FAILED"
        -5000 -> "NULL_POINTER"
        -5012 -> "NOT_INIT"
        -5016 -> "PARAM_NOT_ENOUGH"
        -5017 -> "MEM_ALLOC_FAILED"
        -5013 -> "MSG_TOO_LONG"
        -5205 -> "SEND_MESSAGE_FAILED"
        -5206 -> "WAIT_RESPONSE_TIMEOUT"
        -5100 -> "PARSE_JSON_FAILED"
        -5208 -> "STATUS_NOT_READY"
        -5210 -> "MQTT_DISCONNECTED"
        -5211 -> "MQTT_QUEUE_FULL"
        -5220 -> "UNSUPPORTED_CHANNEL_TYPE"
        -5221 -> "UNSUPPORTED_REQUEST_TYPE"
        else -> "UNKNOWN_$this"
    }
}
