package app.auth

import app.token.AuthToken
import com.dratanex.care.domain.model.session.UserSession
import kotlin.r_2

interface SessionListener {
    fun currentState(): r_2

    suspend fun refreshSession(accessToken: String, session: UserSession): UserSession?

    fun onConfigurationChanged()

    /**
     * Default does nothing, so implementers override it only when needed.
     */
    fun onTokenUpdated(token: AuthToken) = Unit
}
