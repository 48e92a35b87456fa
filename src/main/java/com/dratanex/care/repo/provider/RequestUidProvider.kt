package com.dratanex.care.repo.provider

import app.auth.SessionListener
import com.dratanex.care.domain.model.session.UserSession

/**
 * The user id requests are made for: the signed-in user's id while a session lasts, null for none
 * or a tourist session.
 */
object RequestUidProvider : SessionListener {
    @Volatile
    var uid: String? = null
        private set

    override fun currentState() {
        uid = null
    }

    override suspend fun refreshSession(accessToken: String, session: UserSession): UserSession? {
        uid = session.userInfo?.userId
        return session
    }

    override fun onConfigurationChanged() = Unit
}
