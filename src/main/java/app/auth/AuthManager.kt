/*
 * Contract for the app's sign-in state: user or tourist login, logout, the stored credentials and
 * profile, token updates, and the current session published as a StateFlow of a nullable
 * AuthToken.
 */
package app.auth

import app.session.AuthToken
import env.CountryInfo2
import kotlinx.coroutines.flow.StateFlow
import user.UserInfo2

/**
 * login and touristLogin both take the environment (country info) the session belongs to.
 */
interface AuthManager {
    suspend fun login(env: CountryInfo2, token: String?, refreshToken: String?, userInfo: UserInfo2?)
    suspend fun touristLogin(env: CountryInfo2)
    suspend fun logout()
    suspend fun clearAppData()

    val isLoggedIn: Boolean
    // 已登录且不是游客登录
    val isUserLogin: Boolean
        get() = isLoggedIn && !isTouristLogin
    /**
     * isUserLogin is derived from this and isLoggedIn, so an implementation only needs to supply
     * these two.
     */
    val isTouristLogin: Boolean

    val userId: String?
    val account: String?
    val realAccount: String?
    val token: String?
    val refreshToken: String?
    fun updateToken(token: String, refreshToken: String)
    fun updateUserInfo(userInfo: UserInfo2)

    fun clearAuth()

    suspend fun tryAutoLogin()
    fun register(provider: SessionListener)

    fun onConfigurationChanged()

    val session: StateFlow<AuthToken?>

    var rtcxSigDomain: String?

}
