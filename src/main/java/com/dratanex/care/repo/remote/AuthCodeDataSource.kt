/*
 * Fetches an authorization code for a project using the given token, and returns any failure,
 * including a state mismatch, inside a Result.
 */
package com.dratanex.care.repo.remote

import com.dratanex.network.client.ApiClient
import com.dratanex.network.dto.GetAuthCodeRequest
import com.dratanex.network.dto.GetAuthCodeResponse
import java.util.UUID

class AuthCodeDataSource {
    /**
     * 获取 X 授权码
     */
    suspend fun fetchAuthCode(
        token: String,
        project: String,
    ): Result<String> {
        return runCatching {
            val state = UUID.randomUUID().toString()
            val response: GetAuthCodeResponse = ApiClient.getCommonApi().getAuthCode(
                token,
                GetAuthCodeRequest(project, "code", state)
            ).getOrThrow()
            // A fresh random state is sent on each call and must come back unchanged; otherwise
            // check throws and runCatching turns that into a failed Result.
            check(response.state == state) { "state not match" }
            response.code
        }
    }
}
