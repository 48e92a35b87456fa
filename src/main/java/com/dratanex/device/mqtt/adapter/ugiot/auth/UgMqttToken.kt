/*
 * Carries an issued access and refresh token pair, their expiry instants in milliseconds, and the
 * account, environment and app the pair belongs to, plus optional endpoints.
 */
package com.dratanex.device.mqtt.adapter.ugiot.auth

data class UgMqttToken(
    val accessToken: String,
    val refreshToken: String,
    val expiresAtMillis: Long,
    val refreshExpiresAtMillis: Long,
    val tokenType: String,
    val appClientId: String,
    val appName: String,
    val accountUserId: String,
    val envKey: String,
    val appApiBaseUrl: String = "",
    val iotApiBaseUrl: String = "",
    val mqttServerUri: String = ""
) {
    /**
     * Needs a non-blank token and an expiry still after now once pulled earlier by the margin:
     * expiry 10000, margin 2000 and now 8000 gives 8000 > 8000, so false.
     */
    fun isAccessTokenValid(nowMillis: Long, marginMillis: Long = 0): Boolean =
        accessToken.isNotBlank() && expiresAtMillis - marginMillis > nowMillis

    fun isRefreshTokenValid(nowMillis: Long, marginMillis: Long = 0): Boolean =
        refreshToken.isNotBlank() && refreshExpiresAtMillis - marginMillis > nowMillis

    fun matchesSession(accountUserId: String, envKey: String, appClientId: String, appName: String): Boolean =
        this.accountUserId == accountUserId &&
            this.envKey == envKey &&
            this.appClientId == appClientId &&
            this.appName == appName
}
