/*
 * Asks the user API for a fresh User from a refresh token.
 */
package com.dratanex.network.client

import com.dratanex.care.domain.model.impl.User
import kotlin.Result

internal suspend fun refreshTokenRequest(refreshToken: String): Result<User> {
    return ApiClient.userApi.refreshToken(refreshToken)
}
