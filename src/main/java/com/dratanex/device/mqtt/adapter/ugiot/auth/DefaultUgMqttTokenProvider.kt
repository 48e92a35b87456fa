/*
 * Implements UgMqttTokenProvider by building one UgMqttTokenRepository from the store, HTTP
 * executor and options. It forwards each call to that repository unchanged, so the provider keeps
 * no state besides it.
 */
package com.dratanex.device.mqtt.adapter.ugiot.auth

import com.dratanex.device.mqtt.adapter.ugiot.config.UgMqttLifecycleOptions
import com.dratanex.device.mqtt.adapter.ugiot.config.UgMqttResolvedEnvironment
import com.dratanex.device.mqtt.adapter.ugiot.http.UgMqttHttpExecutor
import com.dratanex.device.mqtt.adapter.ugiot.store.UgMqttTokenStore

/** The registry's token provider: every call goes to one [UgMqttTokenRepository]. */
internal class DefaultUgMqttTokenProvider(
    tokenStore: UgMqttTokenStore,
    httpExecutor: UgMqttHttpExecutor,
    options: UgMqttLifecycleOptions,
) : UgMqttTokenProvider {
    /**
     * Built once per provider; every call below shares it.
     */
    private val repository = UgMqttTokenRepository(tokenStore, httpExecutor, options)

    /**
     * The repository's Result is returned as given, failures included.
     */
    override suspend fun ensureValidToken(accountUserId: String, appClientId: String): Result<UgMqttToken> =
        repository.ensureValidToken(accountUserId, appClientId)

    override suspend fun refreshToken(accountUserId: String, appClientId: String): Result<UgMqttToken> =
        repository.refreshToken(accountUserId, appClientId)

    override suspend fun clearToken() = repository.clearToken()

    override fun clearRuntimeEnvironment() = repository.clearRuntimeEnvironment()

    override fun currentRuntimeEnvironment(): UgMqttResolvedEnvironment? = repository.currentRuntimeEnvironment()

    /**
     * Closing the provider closes this repository.
     */
    override fun close() = repository.close()
}
