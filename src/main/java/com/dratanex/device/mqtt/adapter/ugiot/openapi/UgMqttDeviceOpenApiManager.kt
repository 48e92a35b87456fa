/*
 * Runs device queries for property values, thing models and device status. Each public method
 * first gets a valid access token and the runtime environment from the token provider, then hands
 * both to a remote data source for the HTTP call. Every call goes through withRuntimeToken, so a
 * token failure or a missing environment returns a failed Result before any request is sent. The
 * secondary constructor takes its provider from UgMqttTokenProviderRegistry.getOrCreate, built
 * from the same store, executor and options.
 */
package com.dratanex.device.mqtt.adapter.ugiot.openapi

import com.dratanex.device.mqtt.adapter.ugiot.auth.UgMqttTokenProvider
import com.dratanex.device.mqtt.adapter.ugiot.auth.UgMqttTokenProviderRegistry
import com.dratanex.device.mqtt.adapter.ugiot.config.UgMqttLifecycleOptions
import com.dratanex.device.mqtt.adapter.ugiot.http.UgMqttHttpExecutor
import com.dratanex.device.mqtt.adapter.ugiot.store.UgMqttTokenStore

class UgMqttDeviceOpenApiManager(
    private val tokenProvider: UgMqttTokenProvider,
    httpExecutor: UgMqttHttpExecutor,
    options: UgMqttLifecycleOptions = UgMqttLifecycleOptions(),
) {
    /**
     * Built from the executor passed to this constructor, so the API requests use that executor.
     */
    private val remoteDataSource = UgMqttDeviceOpenApiRemoteDataSource(httpExecutor)

    /**
     * The same httpExecutor and options go both to the registry and to the primary constructor.
     */
    constructor(
        tokenStore: UgMqttTokenStore,
        httpExecutor: UgMqttHttpExecutor,
        options: UgMqttLifecycleOptions = UgMqttLifecycleOptions(),
    ) : this(
        tokenProvider = UgMqttTokenProviderRegistry.getOrCreate(
            tokenStore = tokenStore,
            httpExecutor = httpExecutor,
            options = options,
        ),
        httpExecutor = httpExecutor,
        options = options,
    )

    // Ensures a valid token and a runtime environment, then runs the request with them.
    private suspend fun <T> withRuntimeToken(
        accountUserId: String,
        appClientId: String,
        block: suspend (iotApiBaseUrl: String, accessToken: String) -> Result<T>,
    ): Result<T> {
        // getOrElse returns from withRuntimeToken with the provider's own exception, so the block
        // is never run on a token failure.
        val session = tokenProvider.ensureValidToken(
            accountUserId = accountUserId,
            appClientId = appClientId,
        ).getOrElse { return Result.failure(it) }
        // Read only after the token is ensured; a null environment becomes an
        // IllegalStateException failure.
        val environment = tokenProvider.currentRuntimeEnvironment()
            ?: return Result.failure(IllegalStateException("MQTT runtime environment is not initialized"))
        // The block's Result is returned unchanged, with no retry.
        return block(environment.iotApiBaseUrl, session.accessToken)
    }

    /**
     * A null identifierList is passed through unchanged to the data source.
     */
    suspend fun getDeviceProperties(
        accountUserId: String,
        appClientId: String,
        deviceNames: List<String>,
        identifierList: List<String>? = null,
    ): Result<Map<String, List<UgAiotDevicePropertySnapshot>>> {
        return withRuntimeToken(accountUserId, appClientId) { iotApiBaseUrl, accessToken ->
            remoteDataSource.getDeviceProperties(
                iotApiBaseUrl = iotApiBaseUrl,
                accessToken = accessToken,
                deviceNames = deviceNames,
                identifierList = identifierList,
            )
        }
    }

    suspend fun getThingModel(
        accountUserId: String,
        appClientId: String,
        productKey: String,
        typeList: List<Int>? = null,
    ): Result<UgAiotThingModel> {
        return withRuntimeToken(accountUserId, appClientId) { iotApiBaseUrl, accessToken ->
            remoteDataSource.getThingModel(
                iotApiBaseUrl = iotApiBaseUrl,
                accessToken = accessToken,
                productKey = productKey,
                typeList = typeList,
            )
        }
    }

    suspend fun queryDeviceStatus(
        accountUserId: String,
        appClientId: String,
        devices: List<UgAiotDeviceStatusTarget>,
    ): Result<List<UgAiotDeviceStatusSnapshot>> {
        // An empty devices list is still sent to the data source.
        return withRuntimeToken(accountUserId, appClientId) { iotApiBaseUrl, accessToken ->
            remoteDataSource.queryDeviceStatus(
                iotApiBaseUrl = iotApiBaseUrl,
                accessToken = accessToken,
                devices = devices,
            )
        }
    }
}
