/*
 * Runs the token refresh and throws TimeoutCancellationException after 5000 ms.
 */
package com.dratanex.network.client

import kotlinx.coroutines.withTimeout

internal suspend fun refreshTokenWithTimeout(refreshToken: String) =
    withTimeout(5000) {
        refreshTokenRequest(refreshToken)
    }
