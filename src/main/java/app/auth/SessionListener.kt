/*
 * Session callbacks: a state query, a suspending refresh that may return null, a configuration
 * hook and an optional no-op token hook.
 */
package app.auth

import app.session.AuthToken
import com.dratanex.care.domain.model.session.UserSession


interface SessionListener {
    fun currentState()

    suspend fun refreshSession(accessToken: String, session: UserSession): UserSession?

    fun onConfigurationChanged()

    fun onTokenUpdated(token: AuthToken) = Unit
}
