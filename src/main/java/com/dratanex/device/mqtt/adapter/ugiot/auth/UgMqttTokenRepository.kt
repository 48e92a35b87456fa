/*
 * Obtains and caches access tokens for an MQTT connection. ensureValidToken and refreshToken each
 * take a coroutine mutex and resolve an auth context (the ids plus a runtime environment, fetched
 * from the app-info endpoint when allowed). Each then returns the stored token, renews it with its
 * refresh token, or runs a full auth-code exchange. A separate monitor lock guards a closed flag
 * and a generation counter. Each operation captures the generation before it starts, and every
 * write of a token or environment re-checks it under that lock, so results that finish after close
 * are discarded instead of stored.
 */
package com.dratanex.device.mqtt.adapter.ugiot.auth

import com.dratanex.device.mqtt.adapter.ugiot.config.UgMqttAuthApiProfile
import com.dratanex.device.mqtt.adapter.ugiot.config.UgMqttLifecycleOptions
import com.dratanex.device.mqtt.adapter.ugiot.config.UgMqttResolvedEnvironment
import com.dratanex.device.mqtt.adapter.ugiot.config.authApiProfile
import com.dratanex.device.mqtt.adapter.ugiot.config.maskForLog
import com.dratanex.device.mqtt.adapter.ugiot.config.resolvedHttpBaseUrl
import com.dratanex.device.mqtt.adapter.ugiot.config.resolvedMqttServerUri
import com.dratanex.device.mqtt.adapter.ugiot.config.toLogSummary
import com.dratanex.device.mqtt.adapter.ugiot.http.UgMqttHttpExecutor
import com.dratanex.device.mqtt.adapter.ugiot.store.UgMqttTokenStore
import com.dratanex.device.mqtt.core.MqttLogger
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Holds no token itself; tokens live in tokenStore and the resolved environment in
 * runtimeEnvironment. nowMillis is injectable so expiry checks and expiry stamping can use a
 * controlled clock.
 */
internal class UgMqttTokenRepository(
    private val tokenStore: UgMqttTokenStore,
    httpExecutor: UgMqttHttpExecutor,
    private val options: UgMqttLifecycleOptions,
    private val logger: MqttLogger = options.logger,
    private val nowMillis: () -> Long = { System.currentTimeMillis() },
) {

    private val authRemoteDataSource = UgMqttAuthRemoteDataSource(httpExecutor)
    // Serialises the token flows across coroutines, so two callers never both refresh or exchange
    // at once; each flow runs from its context resolution to its save while holding it.
    private val tokenMutex = Mutex()
    // Guards closed and operationGeneration, and makes each check-then-write in saveTokenIfCurrent
    // and publishRuntimeEnvironmentIfCurrent atomic with respect to close.
    private val lifecycleLock = Any()
    @Volatile
    private var closed = false
    // Bumped on close so that operations started earlier can tell they are stale.
    private var operationGeneration = 0L
    // Read without a lock by currentRuntimeEnvironment and resolveMqttContext. Set only through
    // publishRuntimeEnvironmentIfCurrent, and set to null by the clear methods and close.
    @Volatile
    private var runtimeEnvironment: UgMqttResolvedEnvironment? = null

    // A plain write under neither lock. The next ensureValidToken fetches app info again, while
    // refreshToken fails until that happens.
    fun clearRuntimeEnvironment() {
        runtimeEnvironment = null
    }

    // Takes tokenMutex so the clear cannot interleave with a token flow that is mid-way. It does
    // not bump the generation, so later operations proceed normally.
    suspend fun clearToken() {
        tokenMutex.withLock {
            tokenStore.clearToken()
            runtimeEnvironment = null
        }
    }

    // Idempotent. Bumping the generation makes every operation that captured the old value fail
    // its next isOperationCurrent or save check. The store is cleared after the lock is released
    // and without tokenMutex, so close never waits on network calls. A save happens only under
    // lifecycleLock while closed is false, so it either lands before the flag flips and is wiped
    // here, or it is refused.
    fun close() {
        synchronized(lifecycleLock) {
            if (closed) return
            closed = true
            operationGeneration += 1
            runtimeEnvironment = null
        }
        tokenStore.clearToken()
    }

    // Null before the first successful ensureValidToken, and after a clear or close.
    fun currentRuntimeEnvironment(): UgMqttResolvedEnvironment? = runtimeEnvironment

    // The generation is captured before waiting on the mutex. It is checked again once the mutex
    // is held, because close may have run while this caller was queued.
    suspend fun ensureValidToken(
        accountUserId: String,
        appClientId: String,
    ): Result<UgMqttToken> {
        // A null generation means close already ran.
        val generation = currentOperationGeneration()
            ?: return lifecycleFailure(operation = "ensureValidToken", reason = "repository closed")
        tokenMutex.withLock {
            if (!isOperationCurrent(generation)) {
                return lifecycleFailure(operation = "ensureValidToken", reason = "operation stale")
            }
            return ensureValidTokenLocked(
                accountUserId = accountUserId,
                appClientId = appClientId,
                generation = generation,
            )
        }
    }

    // Forces a renewal without checking whether the access token is still valid. It never fetches
    // app info, so it fails with "not initialized" if ensureValidToken has not prepared the
    // environment. A cached token is renewed only if it matches this session and its refresh token
    // has not expired. Otherwise, or if renewal fails, an auth-code exchange follows.
    suspend fun refreshToken(
        accountUserId: String,
        appClientId: String,
    ): Result<UgMqttToken> {
        val generation = currentOperationGeneration()
            ?: return lifecycleFailure(operation = "refreshToken", reason = "repository closed")
        tokenMutex.withLock {
            if (!isOperationCurrent(generation)) {
                return lifecycleFailure(operation = "refreshToken", reason = "operation stale")
            }
            val context = resolveMqttContext(
                accountUserId = accountUserId,
                appClientId = appClientId,
                allowFetchAppInfo = false,
                generation = generation,
            ).getOrElse { return Result.failure(it) }
            val cached = tokenStore.loadToken()
            if (
                cached != null &&
                cached.matchesSession(
                    accountUserId = context.accountUserId,
                    envKey = context.envKey,
                    appClientId = context.appClientId,
                    appName = options.appName,
                ) &&
                cached.isRefreshTokenValid(nowMillis = nowMillis())
            ) {
                val refreshed = refreshTokenLocked(
                    cached = cached,
                    context = context,
                    generation = generation,
                )
                if (refreshed.isSuccess) {
                    return refreshed
                }
                logger.w(
                    TAG,
                    "refresh token failed, fallback to authCode: ${refreshed.exceptionOrNull()?.toLogSummary()}",
                )
                // Drops the token whose renewal failed, so a later loadToken does not return it
                // even if the exchange below also fails.
                tokenStore.clearToken()
            }
            return exchangeTokenLocked(context = context, generation = generation)
        }
    }

    // Runs with tokenMutex held. The order is: a matching cached token still valid under the
    // configured margin is returned as-is; failing that, a valid refresh token is tried; anything
    // else ends in an exchange. A token stored for another user, environment, client id or app
    // name skips both checks and goes straight to the exchange.
    private suspend fun ensureValidTokenLocked(
        accountUserId: String,
        appClientId: String,
        generation: Long,
    ): Result<UgMqttToken> {
        val context = resolveMqttContext(
            accountUserId = accountUserId,
            appClientId = appClientId,
            allowFetchAppInfo = true,
            generation = generation,
        ).getOrElse { throwable ->
            logger.e(TAG, "ensure token context failed, accountUserId=${accountUserId.maskForLog()}, error=${throwable.toLogSummary()}")
            return Result.failure(throwable)
        }
        val cached = tokenStore.loadToken()
        // Taken once so the access and refresh validity checks judge the same instant.
        val now = nowMillis()

        if (
            cached != null &&
            cached.matchesSession(
                accountUserId = context.accountUserId,
                envKey = context.envKey,
                appClientId = context.appClientId,
                appName = options.appName,
            )
        ) {
            if (cached.isAccessTokenValid(
                    nowMillis = now,
                    marginMillis = options.tokenRefreshMarginMs,
                )
            ) {
                logger.i(TAG, "use cached token, accountUserId=${accountUserId.maskForLog()}")
                return Result.success(cached)
            }

            if (cached.isRefreshTokenValid(nowMillis = now)) {
                val refreshed = refreshTokenLocked(
                    cached = cached,
                    context = context,
                    generation = generation,
                )
                if (refreshed.isSuccess) {
                    return refreshed
                }
                logger.w(TAG, "refresh token failed, fallback to authCode: ${refreshed.exceptionOrNull()?.toLogSummary()}")
                tokenStore.clearToken()
            }
        }

        return exchangeTokenLocked(context = context, generation = generation)
    }

    // Null once closed, which callers turn into a "repository closed" failure.
    private fun currentOperationGeneration(): Long? = synchronized(lifecycleLock) {
        if (closed) null else operationGeneration
    }

    private fun isOperationCurrent(generation: Long): Boolean = synchronized(lifecycleLock) {
        !closed && operationGeneration == generation
    }

    // The check and the save share one lock, so close cannot run between them and leave a token
    // stored after shutdown.
    private fun saveTokenIfCurrent(
        token: UgMqttToken,
        generation: Long,
    ): Boolean = synchronized(lifecycleLock) {
        if (closed || operationGeneration != generation) {
            return false
        }
        tokenStore.saveToken(token)
        true
    }

    // Same pattern as saveTokenIfCurrent, applied to the runtime environment.
    private fun publishRuntimeEnvironmentIfCurrent(
        environment: UgMqttResolvedEnvironment,
        generation: Long,
    ): Boolean = synchronized(lifecycleLock) {
        if (closed || operationGeneration != generation) {
            return false
        }
        runtimeEnvironment = environment
        true
    }

    // Logs the rejected operation and wraps the reason in an IllegalStateException. The type
    // parameter lets any Result-returning method return it directly.
    private fun <T> lifecycleFailure(
        operation: String,
        reason: String,
    ): Result<T> {
        logger.e(TAG, "MQTT token lifecycle rejected: operation=$operation, reason=$reason")
        return Result.failure(IllegalStateException("MQTT token operation rejected: $reason"))
    }

    // Two remote steps: fetch an auth code from the app API, then trade it for a token at the IoT
    // API. The generation is checked between them so no exchange starts after close, and again at
    // save time. A failed auth-code fetch is returned unchanged with no log here.
    private suspend fun exchangeTokenLocked(
        context: UgMqttAuthContext,
        generation: Long,
    ): Result<UgMqttToken> {
        logger.i(TAG, "exchange AIoT token start, ${context.toLogSummary()}")
        val authCode = authRemoteDataSource.fetchAuthCode(
            appApiBaseUrl = context.environment.appApiBaseUrl,
            appName = options.appName,
            serverNodeCode = context.environment.serverNodeCode,
            appClientId = context.appClientId,
            oauthClientId = context.environment.oauthClientId,
            authApiProfile = context.environment.hostApp.authApiProfile,
        ).getOrElse { return Result.failure(it) }
        if (!isOperationCurrent(generation)) {
            return lifecycleFailure(operation = "exchangeToken", reason = "authCode completed after close")
        }

        val token = authRemoteDataSource.exchangeToken(
            iotApiBaseUrl = context.environment.iotApiBaseUrl,
            appName = options.appName,
            appClientId = context.appClientId,
            authCode = authCode,
            authApiProfile = context.environment.hostApp.authApiProfile,
        ).mapCatching {
            // Running inside mapCatching turns any exception thrown while building the token into
            // a failed Result.
            it.toToken(context = context)
        }.onFailure { throwable ->
            logger.e(TAG, "exchange AIoT token failed, error=${throwable.toLogSummary()}")
        }.getOrElse { return Result.failure(it) }
        if (!saveTokenIfCurrent(token = token, generation = generation)) {
            return lifecycleFailure(operation = "exchangeToken", reason = "result completed after close")
        }
        logger.i(TAG, "exchange AIoT token success, ${token.toExpiryLogSummary(now = nowMillis())}")
        return Result.success(token)
    }

    // Fetches app info from the configured app API base, or the fixed test host, and builds the
    // environment. Each URL nests three choices: the option value is resolved with a default taken
    // from the response, and that is itself resolved with a fixed fallback. The environment is
    // published to runtimeEnvironment only if the operation is still current.
    private suspend fun prepareRuntimeEnvironment(
        serverNodeCode: String,
        generation: Long,
    ): Result<UgMqttResolvedEnvironment> {
        val initApiBaseUrl = options.appApiBaseUrl.resolvedHttpBaseUrl("https://api-test.example")
        val response = authRemoteDataSource.fetchIotAppInfo(
            appApiBaseUrl = initApiBaseUrl,
            authApiProfile = options.hostApp.authApiProfile,
        ).getOrElse { return Result.failure(it) }
        logger.d(TAG, "MQTT init backend params, ${response.toInitLogSummary()}")
        // A null or blank client id fails the whole preparation, and nothing is published.
        val oauthClientId = response.oauthClientId?.takeIf { it.isNotBlank() }
            ?: return Result.failure(IllegalStateException("iot oauthClientId is empty"))
        // The host app always comes from options, never from the response.
        val effectiveHostApp = options.hostApp
        val appApiBaseUrl = options.appApiBaseUrl.resolvedHttpBaseUrl(
            defaultValue = response.appApiBaseUrl.resolvedHttpBaseUrl("https://api-test.example"),
        )
        val iotApiBaseUrl = options.iotApiBaseUrl.resolvedHttpBaseUrl(
            defaultValue = resolvedIotApiBaseUrl(
                response = response,
                authApiProfile = effectiveHostApp.authApiProfile,
            ).resolvedHttpBaseUrl(defaultValue = "https://aiot-app-test.example"),
        )
        val mqttServerUri = options.mqttServerUri.resolvedMqttServerUri(
            defaultValue = resolvedMqttServerUri(
                response = response,
                authApiProfile = effectiveHostApp.authApiProfile,
            ).resolvedMqttServerUri(defaultValue = "ssl://mqtt-test.example:31884"),
        )
        val environment = UgMqttResolvedEnvironment(
            serverNodeCode = serverNodeCode,
            hostApp = effectiveHostApp,
            appApiBaseUrl = appApiBaseUrl,
            iotApiBaseUrl = iotApiBaseUrl,
            mqttServerUri = mqttServerUri,
            oauthClientId = oauthClientId,
        )
        if (!publishRuntimeEnvironmentIfCurrent(environment = environment, generation = generation)) {
            return lifecycleFailure(operation = "prepareRuntimeEnvironment", reason = "app info completed after close")
        }
        logger.i(TAG, "MQTT runtime environment ready, ${environment.toLogSummary()}")
        return Result.success(environment)
    }

    // Renews using cached.refreshToken. The new token is stamped with the current context and
    // saved only if no close happened meanwhile.
    private suspend fun refreshTokenLocked(
        cached: UgMqttToken,
        context: UgMqttAuthContext,
        generation: Long,
    ): Result<UgMqttToken> {
        logger.i(TAG, "refresh AIoT token start, ${context.toLogSummary()}")
        val token = authRemoteDataSource.refreshToken(
            iotApiBaseUrl = context.environment.iotApiBaseUrl,
            refreshToken = cached.refreshToken,
            authApiProfile = context.environment.hostApp.authApiProfile,
        ).mapCatching {
            it.toToken(context = context)
        }.onFailure { throwable ->
            logger.e(TAG, "refresh AIoT token failed, error=${throwable.toLogSummary()}")
        }.getOrElse { return Result.failure(it) }
        if (!saveTokenIfCurrent(token = token, generation = generation)) {
            return lifecycleFailure(operation = "refreshToken", reason = "result completed after close")
        }
        logger.i(TAG, "refresh AIoT token success, ${token.toExpiryLogSummary(now = nowMillis())}")
        return Result.success(token)
    }

    // Validation order: accountUserId, then appClientId, then the configured serverNodeCode; the
    // first blank one decides the error. An existing environment is reused without any network
    // call. When none exists, allowFetchAppInfo chooses between preparing one and failing.
    private suspend fun resolveMqttContext(
        accountUserId: String,
        appClientId: String,
        allowFetchAppInfo: Boolean,
        generation: Long,
    ): Result<UgMqttAuthContext> {
        if (accountUserId.isBlank()) {
            return Result.failure(IllegalArgumentException("accountUserId is required"))
        }
        if (appClientId.isBlank()) {
            return Result.failure(IllegalArgumentException("appClientId is required"))
        }

        val configuredServerNodeCode = options.serverNodeCode
            .takeIf { it.isNotBlank() }
            ?: return Result.failure(IllegalStateException("serverNodeCode is required"))
        // The volatile field is read once, so a concurrent clear cannot change the environment
        // partway through this method.
        val environment = runtimeEnvironment
            ?: if (allowFetchAppInfo) {
                prepareRuntimeEnvironment(
                    serverNodeCode = configuredServerNodeCode,
                    generation = generation,
                ).getOrElse { return Result.failure(it) }
            } else {
                return Result.failure(IllegalStateException("MQTT runtime environment is not initialized"))
            }
        val envKey = environment.envKey

        return Result.success(
            UgMqttAuthContext(
                accountUserId = accountUserId,
                environment = environment,
                appClientId = appClientId,
                envKey = envKey,
            ),
        )
    }

    // May return null; that null becomes the input whose own default is the fixed IoT test host.
    private fun resolvedIotApiBaseUrl(
        response: UgMqttAppInfoResponse,
        authApiProfile: UgMqttAuthApiProfile,
    ): String? = when (authApiProfile) {
        // IOT_V2 prefers dratanexAppGatewayHost and IPC_V1 prefers appGatewayDomain. A blank
        // preferred value falls back to the other one, which may itself be null.
        UgMqttAuthApiProfile.IOT_V2 -> response.dratanexAppGatewayHost
            ?.takeIf { it.isNotBlank() }
            ?: response.appGatewayDomain

        UgMqttAuthApiProfile.IPC_V1 -> response.appGatewayDomain
            ?.takeIf { it.isNotBlank() }
            ?: response.dratanexAppGatewayHost
    }

    private fun resolvedMqttServerUri(
        response: UgMqttAppInfoResponse,
        authApiProfile: UgMqttAuthApiProfile,
    ): String? = when (authApiProfile) {
        // IOT_V2 has a single source here. IPC_V1 tries sigDomain, then sigHost, then
        // dratanexAppMqttHost, skipping blank values.
        UgMqttAuthApiProfile.IOT_V2 -> response.dratanexAppMqttHost
        UgMqttAuthApiProfile.IPC_V1 -> response.sigDomain
            ?.takeIf { it.isNotBlank() }
            ?: response.sigHost
                ?.takeIf { it.isNotBlank() }
            ?: response.dratanexAppMqttHost
    }

    // Ids are masked, so the summary can be logged at info and error level.
    private fun UgMqttAuthContext.toLogSummary(): String =
        buildString {
            append("accountUserId=")
            append(accountUserId.maskForLog())
            append(", ")
            append(environment.toLogSummary())
            append(", appClientId=")
            append(appClientId.maskForLog())
        }

    // Expiry times are absolute, counted from the moment the response is converted; seconds become
    // milliseconds and negative values are clamped to zero. Example: now=1,000,000 with
    // expiresIn=3600 gives expiresAtMillis=4,600,000, while expiresIn=-5 gives
    // expiresAtMillis=1,000,000. The session fields copied from the context are the ones
    // matchesSession later compares.
    private fun UgMqttTokenResponse.toToken(context: UgMqttAuthContext): UgMqttToken {
        val now = nowMillis()
        return UgMqttToken(
            accessToken = accessToken,
            refreshToken = refreshToken,
            expiresAtMillis = now + expiresIn.coerceAtLeast(0L) * MILLIS_PER_SECOND,
            refreshExpiresAtMillis = now + refreshExpiresIn.coerceAtLeast(0L) * MILLIS_PER_SECOND,
            tokenType = tokenType,
            appClientId = context.appClientId,
            appName = options.appName,
            accountUserId = context.accountUserId,
            envKey = context.envKey,
            appApiBaseUrl = context.environment.appApiBaseUrl,
            iotApiBaseUrl = context.environment.iotApiBaseUrl,
            mqttServerUri = context.environment.mqttServerUri,
        )
    }

    // Remaining lifetimes in milliseconds relative to the given instant; right after conversion
    // they equal the server's lifetimes, less the time spent saving.
    private fun UgMqttToken.toExpiryLogSummary(now: Long): String =
        "accessExpiresIn=${expiresAtMillis - now}ms, refreshExpiresIn=${refreshExpiresAtMillis - now}ms"

    private fun UgMqttResolvedEnvironment.toLogSummary(): String =
        "serverNodeCode=$serverNodeCode, hostApp=$hostApp, appApiBaseUrl=$appApiBaseUrl, iotApiBaseUrl=$iotApiBaseUrl, mqttServerUri=$mqttServerUri, oauthClientId=${oauthClientId.maskForLog()}"

    // The key, secret and client id are masked; the host and domain values are logged as-is.
    private fun UgMqttAppInfoResponse.toInitLogSummary(): String =
        "appKey=${appKey.maskNullableForLog()}, appSecret=${appSecret.maskNullableForLog()}, oauthClientId=${oauthClientId.maskNullableForLog()}, appGatewayDomain=$appGatewayDomain, sigDomain=$sigDomain, appApiBaseUrl=$appApiBaseUrl, gatewayHost=$gatewayHost, sigHost=$sigHost, authFlag=$authFlag, dratanexAppGatewayHost=$dratanexAppGatewayHost, dratanexAppMqttHost=$dratanexAppMqttHost, dratanexDeviceSigHost=$dratanexDeviceSigHost"

    // Prints "<null>" rather than passing null to maskForLog.
    private fun String?.maskNullableForLog(): String = this?.maskForLog() ?: "<null>"

    // envKey is copied from environment.envKey when the context is built, and it is what tokens
    // are stamped and matched with.
    data class UgMqttAuthContext(
        val accountUserId: String,
        val environment: UgMqttResolvedEnvironment,
        val appClientId: String,
        val envKey: String,
    )

    companion object {
        private const val TAG = "UgMqttTokenRepository"
        private const val MILLIS_PER_SECOND = 1_000L
        /**
         * 5 × 60 × 1,000 = 300,000 ms, five minutes.
         */
        const val ACCESS_TOKEN_REFRESH_MARGIN_MS = 5L * 60L * 1_000L
    }

}
