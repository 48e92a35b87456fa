package com.dratanex.care.repo.provider

import app.auth.SessionListener
import com.dratanex.care.domain.model.session.UserSession
import com.dratanex.care.repo.di.RepoSessionScope
import java.util.UUID
import org.koin.core.context.GlobalContext
import org.koin.core.scope.Scope

/**
 * Holds the Koin scope of the current session: a new one for each session the AuthManager
 * publishes, closed when the session ends. null while no one is signed in.
 */
object SessionScopeProvider : SessionListener {
    @Volatile
    var scope: Scope? = null
        private set

    override fun currentState() {
        scope?.close()
        scope = null
    }

    override suspend fun refreshSession(accessToken: String, session: UserSession): UserSession? {
        scope?.close()
        scope = GlobalContext.get().createScope<RepoSessionScope>("session-" + UUID.randomUUID())
        return session
    }

    override fun onConfigurationChanged() = Unit
}
