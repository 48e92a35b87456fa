/*
 * Lets callers get, refresh or drop a token for an account and client, and read or clear the
 * resolved runtime environment; by default, closing only clears that environment.
 */
package com.dratanex.device.mqtt.adapter.ugiot.auth

import com.dratanex.device.mqtt.adapter.ugiot.config.UgMqttResolvedEnvironment

interface UgMqttTokenProvider {
    suspend fun ensureValidToken(
        accountUserId: String,
        appClientId: String
    ): Result<UgMqttToken>

    suspend fun refreshToken(
        accountUserId: String,
        appClientId: String
    ): Result<UgMqttToken>

    suspend fun clearToken()

    fun clearRuntimeEnvironment()

    fun currentRuntimeEnvironment(): UgMqttResolvedEnvironment?

    fun close() {
        clearRuntimeEnvironment()
    }
}
