package com.dratanex.care.repo.provider

import app.auth.SessionListener
import com.dratanex.care.domain.model.session.UserSession
import com.dratanex.care.domain.repo.ConfigChangeListener
import com.dratanex.care.domain.repo.RepositoryLifecycle
import com.dratanex.care.repo.di.RepoSessionScope
import com.dratanex.care.repo.di.SessionConfig
import java.util.UUID
import logging.AppLogger
import org.koin.core.context.GlobalContext
import org.koin.core.scope.Scope

/**
 * Holds the Koin scope of the signed-in session (RepoSessionScope): AuthManager calls it when a
 * session starts (a new scope for that server, whose repositories are told of the login) and when
 * it ends (the repositories are cleared and the scope closed).
 */
object SessionScopeProvider : SessionListener {
    private const val TAG = "SessionScopeProvider"

    @Volatile
    var scope: Scope? = null
        private set

    /** A session started on the server [appUrl]; a session without a token is a tourist one. */
    override suspend fun refreshSession(appUrl: String, session: UserSession): UserSession? {
        val koin = GlobalContext.get()
        closeScope()
        koin.get<SessionConfig>().appUrl = appUrl
        val newScope = koin.createScope<RepoSessionScope>(UUID.randomUUID().toString())
        scope = newScope
        AppLogger.i(TAG, "session scope opened: ${newScope.id}")
        val isTourist = session.token.isNullOrEmpty()
        newScope.getAll<RepositoryLifecycle>().forEach { it.onLogin(isTourist) }
        return session
    }

    /** The session ended (logout). */
    override fun currentState() {
        closeScope()
    }

    override fun onConfigurationChanged() {
        scope?.getAll<ConfigChangeListener>()?.forEach { it.onConfigurationChanged() }
    }

    private fun closeScope() {
        val old = scope ?: return
        scope = null
        old.getAll<RepositoryLifecycle>().forEach { it.onCleared() }
        old.close()
        AppLogger.i(TAG, "session scope closed: ${old.id}")
    }
}
