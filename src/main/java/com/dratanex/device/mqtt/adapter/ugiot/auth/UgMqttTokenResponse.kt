package com.dratanex.device.mqtt.adapter.ugiot.auth

/** OAuth2 令牌响应（业务层数据；token 为敏感信息）。 */
data class UgMqttTokenResponse(
    val accessToken: String,
    val refreshToken: String,
    val expiresIn: Long,
    val refreshExpiresIn: Long,
    val tokenType: String,
)
