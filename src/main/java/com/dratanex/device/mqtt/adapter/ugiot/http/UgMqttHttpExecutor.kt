package com.dratanex.device.mqtt.adapter.ugiot.http

/**
 * Runs the UG MQTT auth and device open-API HTTP calls for the host app; [useAppHeader] asks for
 * the host app's own request headers (app API calls) on top of the request's.
 */
interface UgMqttHttpExecutor {
    suspend fun execute(request: UgMqttHttpRequest, useAppHeader: Boolean): Result<UgMqttHttpResponse>
}

data class UgMqttHttpRequest(
    val url: String,
    val method: String,
    val headers: Map<String, String>,
    val body: String? = null,
)

/** The HTTP status [code] and [message], and the body text. */
data class UgMqttHttpResponse(
    val code: Int,
    val message: String?,
    val body: String?,
)
