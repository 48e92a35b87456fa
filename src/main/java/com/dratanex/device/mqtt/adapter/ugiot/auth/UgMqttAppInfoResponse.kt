/*
 * App info response whose fields are all nullable, so callers must handle any key, secret or host
 * being absent.
 */
package com.dratanex.device.mqtt.adapter.ugiot.auth

data class UgMqttAppInfoResponse(
    val appKey: String?,
    val appSecret: String?,
    val oauthClientId: String?,
    val appGatewayDomain: String?,
    val sigDomain: String?,
    val appApiBaseUrl: String?,
    val gatewayHost: String?,
    val sigHost: String?,
    val authFlag: String?,
    val dratanexAppGatewayHost: String?,
    val dratanexAppMqttHost: String?,
    val dratanexDeviceSigHost: String?,
)
