package com.dratanex.iot.connect.startup

import android.app.Application
import android.content.Context
import app.auth.AuthManager
import app.route.UserRoute
import com.dratanex.care.domain.model.impl.User
import com.dratanex.network.client.ApiClient
import com.dratanex.network.client.ApiClientInitializer
import com.dratanex.network.client.RefreshTokenInvoker
import com.rousetime.android_startup.AndroidStartup
import navigation.MessageDispatcher
import org.koin.core.context.GlobalContext

/**
 * Joins the HTTP client to the session: the application and AuthManager for its headers and
 * tokens, the refresh callback the token interceptor calls, and the current token it retries with.
 */
class DeferredComponentsInitializer : AndroidStartup<Unit>() {
    override fun callCreateOnMainThread(): Boolean = true

    override fun waitOnMainThread(): Boolean = true

    override fun dependenciesByName(): List<String> = listOf(KoinInitializer::class.java.name)

    override fun create(context: Context) {
        val authManager = GlobalContext.get().get<AuthManager>()
        ApiClientInitializer.application = context.applicationContext as Application
        ApiClientInitializer.tokenProvider = authManager
        ApiClient.tokenCallback = RefreshTokenInvoker(ApiClientInitializer, UserComponentInitLambda(authManager), ComponentInitLambda())
        ApiClient.launcherProvider = { authManager.token }
    }

    companion object {
        /** A refreshed session: later requests carry the new token. */
        @JvmStatic
        fun handleUser(authManager: AuthManager, user: User) {
            ApiClient.cacheMap?.put("Authorization", user.getToken())
        }

        /** The refresh token was refused: the session is over, sign in again (showing why). */
        @JvmStatic
        fun handleValue(code: Int?) {
            MessageDispatcher.dispatch<Unit>(UserRoute.Login) { putInt("errorCode", code ?: 0) }
        }
    }
}
