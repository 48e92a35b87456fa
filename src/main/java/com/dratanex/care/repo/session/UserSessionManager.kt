/*
 * Keeps the current user session in a state flow and mirrors its tokens and profile fields in a
 * key-value store, so the session can be rebuilt on the next start. Login, auto-login and logout
 * run under one mutex, then publish the new session (or null) and notify every registered
 * listener. Token and profile updates skip the mutex and swap the session with compare-and-set.
 * The clear methods remove stored keys, and the fuller clear also drops bound-device entries from
 * an environment-specific store and empties the device table.
 */
package com.dratanex.care.repo.session

import app.auth.AuthManager
import app.auth.SessionListener
import app.storage.KeyValueStore
import app.storage.StoreProvider
import app.userdata.AccountKey
import app.userdata.BindDevKey
import app.userdata.BindDevListKey
import app.userdata.BirthDateKey
import app.userdata.CountryCodeKey
import app.userdata.CountryIdKey
import app.userdata.EnvKey
import app.userdata.NickNameKey
import app.userdata.PicKey
import app.userdata.RealAccountKey
import app.userdata.RealNameKey
import app.userdata.RefreshTokenKey
import app.userdata.RemarkKey
import app.userdata.SexKey
import app.userdata.SignKey
import app.userdata.TokenKey
import app.userdata.UserIdKey
import app.userdata.UserInfoJsonKey
import env.CountryInfo2
import com.dratanex.care.domain.model.impl.UserInfo
import com.dratanex.care.domain.model.session.UserSession
import com.dratanex.db.instance.AppDatabase
import com.dratanex.iot.connect.ui.user.toJsonString
import app.storage.read
import app.storage.removeFrom
import app.storage.removeValue
import app.storage.write
import logging.AppLogger
import user.UserInfo2
import policy.PolicyStoreConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.core.annotation.Single

/**
 * Koin provides one shared instance, so the listeners, store and session below are shared by all
 * callers.
 */
@Single
class UserSessionManager : AuthManager, StoreProvider {

    override var rtcxSigDomain: String? = null

    override val store: KeyValueStore by lazy { KeyValueStore.of(PolicyStoreConfig.Default) }

    /**
     * A set, so registering the same listener twice keeps one entry; each listener is called on
     * login, auto-login, logout, token changes and configuration changes.
     */
    private val providers = mutableSetOf<SessionListener>()

    override fun register(provider: SessionListener) {
        providers += provider
    }

    /**
     * Held only by tryAutoLogin, login and logout; updateToken and updateUserInfo are not suspend
     * functions and never take it.
     */
    private val sessionMutex = Mutex()      // ★ 用于 suspend 情况
    private val _session = MutableStateFlow<UserSession?>(null)
    override val session: StateFlow<UserSession?> = _session.asStateFlow()

    // ---------- Internal helpers (store <-> UserInfo2) ----------

    private fun saveUserInfo(userInfo: UserInfo2?) {
        UserIdKey.write(store, userInfo?.userId ?: "")
        AccountKey.write(store, userInfo?.account ?: "")
        RealAccountKey.write(store, userInfo?.realAccount ?: "")
        NickNameKey.NICK_NAME.write(store, userInfo?.nickName ?: "")
        RealNameKey.REAL_NAME.write(store, userInfo?.realName ?: "")
        CountryCodeKey.COUNTRY_CODE.write(store, userInfo?.countryCode ?: "")
        SignKey.SIGN.write(store, userInfo?.sign ?: "")
        SexKey.SEX.write(store, userInfo?.sex ?: "")
        BirthDateKey.write(store, userInfo?.birthDate ?: "")
        PicKey.PIC.write(store, userInfo?.pic ?: "")
        RemarkKey.write(store, userInfo?.remark ?: "")
        UserInfoJsonKey.write(store, userInfo?.toJsonString() ?: "")
    }

    private fun readUserInfo(): UserInfo2? {
        val userId = read(UserIdKey)

        // A blank userId means no stored user, even when other profile keys still hold values.
        if (userId.isBlank()) return null

        return UserInfo(
            userId = userId,
            nickName = read(NickNameKey.NICK_NAME),
            realName = read(RealNameKey.REAL_NAME),
            sex = read(SexKey.SEX),
            birthDate = read(BirthDateKey),
            countryCode = read(CountryCodeKey.COUNTRY_CODE),
            pic = read(PicKey.PIC),
            sign = read(SignKey.SIGN),
            remark = read(RemarkKey),
            0,
            account = read(AccountKey),
            realAccount = read(RealAccountKey)
        )
    }

    // ---------- Lifecycle / Manager delegate ----------

    override val isLoggedIn: Boolean get() = _session.value != null

    /**
     * Also true when there is no session at all, because a null token counts as blank;
     * touristLogin stores empty tokens and no user, so it lands here too.
     */
    override val isTouristLogin: Boolean
        get() = _session.value?.token.isNullOrBlank()
                || _session.value?.refreshToken.isNullOrBlank()
                || _session.value?.userInfo == null

    /**
     * Needs a session with a non-blank token, a non-blank refresh token and user info.
     */
    override val isUserLogin: Boolean get() = isLoggedIn && !isTouristLogin

    override val token: String? get() = _session.value?.token

    override val refreshToken: String? get() = _session.value?.refreshToken

    override val account: String?
        get() = _session.value?.userInfo?.account

    override val realAccount: String?
        get() = _session.value?.userInfo?.realAccount

    override val userId: String?
        get() = _session.value?.userInfo?.userId

    /**
     * Removes only these keys and leaves the in-memory session unchanged; sign, country code, sex,
     * birth date, remark and the JSON copy stay until clearAppData.
     */
    override fun clearAuth() {
        removeValue(TokenKey)
        removeValue(UserIdKey)
        removeValue(RefreshTokenKey)
        removeValue(AccountKey)
        removeValue(NickNameKey.NICK_NAME)
        removeValue(RealNameKey.REAL_NAME)
        removeValue(PicKey.PIC)
    }

    override suspend fun clearAppData() {
        clearAuth()
        removeValue(SignKey.SIGN)
        removeValue(CountryCodeKey.COUNTRY_CODE)
        removeValue(SexKey.SEX)
        removeValue(BirthDateKey)
        removeValue(RemarkKey)
        removeValue(UserInfoJsonKey)

        // EnvKey is not removed above, so the environment can still be read here to pick the store
        // that holds the bound-device keys.
        val env = read(EnvKey.ENV)
        val defaultStore = KeyValueStore.of(PolicyStoreConfig.PolicyStoreUrl(env))
        BindDevListKey.removeFrom(defaultStore)
        BindDevKey.removeFrom(defaultStore)
        AppDatabase.getDeviceManagerDB().deviceDao().deleteAll()
    }

    // ---------- SessionManager ----------

    override suspend fun tryAutoLogin() {
        sessionMutex.withLock {
            AppLogger.i(TAG, "tryAutoLogin")
            val loginEnv = read(EnvKey.ENV)
            val userInfo = readUserInfo()
            // Restores only when an environment is stored and both token keys are present;
            // userInfo may still be null, which gives a session that isTouristLogin reports as
            // tourist.
            if (loginEnv.isNotEmpty() &&
                store.contains(TokenKey.key) &&
                store.contains(RefreshTokenKey.key)
            ) {
                val userSession = UserSession(
                    read(TokenKey),
                    read(RefreshTokenKey),
                    userInfo
                )
                _session.value = userSession

                // Listeners get the stored environment string here, whereas login passes
                // env.appUrl.
                providers.forEach { it.refreshSession(loginEnv, userSession) }
            } else {
                AppLogger.w(TAG, "Try auto login fail", null)
            }
        }
    }

    override suspend fun login(
        env: CountryInfo2,
        token: String?,
        refreshToken: String?,
        userInfo: UserInfo2?
    ) {
        sessionMutex.withLock {
            AppLogger.i(TAG, "login")

            // The store is written before the session is published, so a later tryAutoLogin can
            // rebuild the same session.
            TokenKey.write(store, token)
            RefreshTokenKey.write(store, refreshToken)
            saveUserInfo(userInfo)
            // 更新数据库的用户和环境 id
            AppDatabase.setEnvironment(
                read(CountryIdKey.COUNTRY_ID).takeIf { it.isNotEmpty() } ?: "",
                userInfo?.userId ?: ""
            )
            val newSession = UserSession(token, refreshToken, userInfo)
            _session.value = newSession
            providers.forEach { it.refreshSession(env.appUrl, newSession) }
        }
    }

    override suspend fun touristLogin(env: CountryInfo2) {
        // Empty tokens and no user make isLoggedIn true while isTouristLogin is also true.
        login(
            env,
            token = "",
            refreshToken = "",
            userInfo = null
        )
    }

    override suspend fun logout() {
        // NonCancellable lets the clearing finish even when the calling coroutine is cancelled; IO
        // runs the store writes off the caller's thread.
        withContext(Dispatchers.IO + NonCancellable) {
            sessionMutex.withLock {
                removeValue(TokenKey)
                removeValue(RefreshTokenKey)
                saveUserInfo(null)      // 会清空 UserInfo 所有相关字段

                _session.value = null   // 状态推给监听者

                // The finally resets the database environment even when a listener throws, and the
                // exception still reaches the caller.
                try {
                    providers.forEach { it.currentState() }
                } finally {
                    AppDatabase.setEnvironment("", "")
                }
            }
        }
    }

    override fun updateToken(token: String, refreshToken: String) {
        val prev = _session.value
        // Example: a session with token "a" and refresh "r", called with ("a", "s"), is changed;
        // with no session it is never changed.
        val changed =
            prev != null
                    && (prev.token != token
                    || prev.refreshToken != refreshToken)

        // The store is written whether or not the session changed.
        TokenKey.write(store, token)
        RefreshTokenKey.write(store, refreshToken)

        // Only publish to provider if token actually refresh
        if (!changed) return

        // CAS-style update
        while (true) {
            // Retries when another thread replaced the session between the read and the swap;
            // stops when the session has become null, leaving it null.
            val old = _session.value ?: break
            val new = old.copy(token = token, refreshToken = refreshToken)
            if (_session.compareAndSet(old, new)) break
        }

        // Listeners get the session as it is now, which can differ from the one just set if
        // another update ran in between.
        _session.value?.let { s ->
            providers.forEach { it.onTokenUpdated(s) }
        }
    }

    /**
     * Persists the profile even when no session exists; no listener is notified of the change.
     */
    override fun updateUserInfo(userInfo: UserInfo2) {
        saveUserInfo(userInfo)
        while (true) {
            val old = _session.value ?: break
            val new = old.copy(userInfo = userInfo)
            if (_session.compareAndSet(old, new)) break
        }
    }

    override fun onConfigurationChanged() {
        providers.forEach { it.onConfigurationChanged() }
    }

    companion object {
        private const val TAG = "UserSessionManager"
    }
}
