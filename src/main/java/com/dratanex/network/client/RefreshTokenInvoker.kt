/*
 * Refreshes the login token synchronously and reports success as a Boolean, so it can be passed
 * wherever a `() -> Boolean` is expected. On success it stores the new token pair and then calls
 * onRefreshed. On error code 100009 it clears the stored auth and calls onInvalid. Every other
 * failure returns false.
 */
package com.dratanex.network.client

import com.dratanex.care.domain.model.impl.User
import kotlinx.coroutines.runBlocking
import logging.AppLogger
import logutil.ErrorLog

class RefreshTokenInvoker internal constructor(
    internal val clientInitializer: ApiClientInitializer,
    val onRefreshed: (User) -> Any?,
    val onInvalid: (Int?) -> Any?,
) : () -> Boolean {

    override fun invoke(): Boolean {
        val refreshToken = clientInitializer.tokenProvider?.refreshToken ?: ""
        return try {
            // Blocks the calling thread until refreshTokenWithTimeout completes.
            val result = runBlocking { refreshTokenWithTimeout(refreshToken) }
            val error = result.exceptionOrNull()
            if (error == null) {
                val user = result.getOrThrow()
                clientInitializer.tokenProvider?.updateToken(user.getToken(), user.getRefreshToken())
                AppLogger.log("ClientManager", "token refreshed")
                // Runs only after updateToken, so the callback sees the new tokens.
                onRefreshed(user)
                true
            } else if (error is ApiException && error.code == 100009) {
                clientInitializer.tokenProvider?.clearAuth()
                AppLogger.log("ClientManager", "isLoginApp userId is null, token is null")
                onInvalid(error.code)
                false
            } else {
                // Other errors leave the stored tokens as they were.
                false
            }
        } catch (exception: Exception) {
            // Exceptions thrown here, including ones from the callbacks, are logged and reported
            // as false.
            ErrorLog.logError("Refresh token failed: ", exception.message, "TokenManager", null)
            false
        }
    }
}
