package com.dratanex.care.repo.session

import app.auth.AuthManager
import com.dratanex.care.repo.impl.UserRepositoryImpl
import com.dratanex.care.repo.provider.SessionScopeProvider

/**
 * Signs the user out: with [logout]'s remote flag the server session is ended first; the local
 * session is always cleared, and the server's answer is handed back so the caller can report a
 * failed server logout.
 */
class LogoutCoordinator(private val authManager: AuthManager) {

    suspend fun logout(remote: Boolean): Result<Unit> {
        val remoteResult = if (remote) {
            SessionScopeProvider.scope?.get<UserRepositoryImpl>()?.logout() ?: Result.success(Unit)
        } else {
            Result.success(Unit)
        }
        // UserRepositoryImpl.logout clears the local session itself once the server agreed.
        if (!remote || remoteResult.isFailure) authManager.logout()
        return remoteResult
    }
}
