/*
 * Reports why an MQTT session is not ready, with an optional init stage and retry delay; absent
 * values print as null in the message.
 */
package com.dratanex.device.mqtt.adapter.ugiot.lifecycle

class UgMqttSessionReadinessException(
    val reason: UgMqttSessionReadinessReason,
    val stage: UgMqttSessionInitStage? = null,
    val retryAfterMillis: Long? = null,
) : Exception(
    "reason=$reason;stage=${stage?.name};retryAfterMillis=$retryAfterMillis",
)
