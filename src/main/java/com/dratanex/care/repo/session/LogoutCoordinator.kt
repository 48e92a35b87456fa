package com.dratanex.care.repo.session

import app.auth.AuthManager
import com.dratanex.network.client.ApiClient

/**
 * Signs the user out: with [logout]'s remote flag the server session is ended first; the local
 * session is always cleared, and the server's answer is handed back so the caller can report a
 * failed server logout.
 */
class LogoutCoordinator(private val authManager: AuthManager) {

    suspend fun logout(remote: Boolean): Result<Unit> {
        val remoteResult = if (remote) {
            ApiClient.getUserApi().userLogout().map { }
        } else {
            Result.success(Unit)
        }
        authManager.logout()
        return remoteResult
    }
}
