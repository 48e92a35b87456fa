/*
 * Runs the SDK login as one serialized sequence. It loads the app server's id key, cached for the
 * instance's life, and writes the SDK's global configuration. It then selects the country's data
 * center, fetches an auth code and logs in. loginState reports the result. SDK callbacks become
 * suspensions through awaitSdk, and the blocking work runs on the IO dispatcher. unInit, also run
 * when the session ends, logs out and resets the state to Idle.
 */
package com.dratanex.care.repo.impl

import app.auth.AuthManager
import com.dratanex.care.domain.repo.RTCXLoginState
import com.dratanex.care.domain.repo.RtcxAuthRepository
import com.dratanex.care.repo.LocaleManager
import com.dratanex.care.repo.di.RepoSessionScope
import com.dratanex.care.repo.remote.AuthCodeDataSource
import com.dratanex.care.repo.remote.IdKeyRemoteDataSource
import com.dratanex.care.repo.remote.RTCXIdKey
import com.ixleto.iot.appsdk.libaccount.OpenAccount
import com.ixleto.iot.appsdk.libaccount.model.UserLoginReq
import com.ixleto.iot.appsdk.libaccount.model.UserLoginResp
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.model.Country
import com.ixleto.iot.appsdk.libcommon.utils.DirectoryMgrUtils
import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil
import com.ixleto.iot.appsdk.libsdkcfg.PlatformEvnEnum
import com.ixleto.iot.appsdk.libsdkcfg.country.CountryMgr
import com.ixleto.iot.appsdk.libsignaling.session.IoTSignalingSessionMgr
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import logging.AppLogger
import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped

/**
 * The RTCX IoT SDK of a signed-in session: the SDK is set up from the app server's RTCX app info
 * (app key and secret, OAuth client, gateway domain), the data center of the session's country is
 * looked up, then the SDK logs in with an auth code the app server issues for that OAuth client.
 */
@Scope(RepoSessionScope::class)
@Scoped
class RTCXRepositoryImpl(
    private val authManager: AuthManager,
) : RtcxAuthRepository {
    private val idKeyDataSource = IdKeyRemoteDataSource()
    private val authCodeDataSource = AuthCodeDataSource()
    /**
     * Serializes tryInit, so a second caller waits and then returns early on the LoggedIn check
     * instead of configuring the SDK again.
     */
    private val mutex = Mutex()
    /**
     * Filled by whichever of tryInit or fetchAuthCode first loads it, then reused for the rest of
     * the instance's life.
     */
    @Volatile
    private var idKey: RTCXIdKey? = null

    private val _loginState = MutableStateFlow<RTCXLoginState>(RTCXLoginState.Idle)
    override val loginState: StateFlow<RTCXLoginState> = _loginState.asStateFlow()

    override suspend fun tryInit(countryId: String, serverNodeCode: String): Result<Unit> = mutex.withLock {
        // Both must hold: if the state says LoggedIn but the SDK reports no login, the full set-up
        // runs again.
        if (_loginState.value == RTCXLoginState.LoggedIn && OpenAccount.isLoggedIn()) return@withLock Result.success(Unit)
        withContext(Dispatchers.IO) {
            runCatching {
                val key = initSdk()
                // Matches the country abbreviation without regard to case; a null list or no match
                // throws, and the login fails with that message.
                val country = CountryMgr.getCountryList(LocaleManager.app)
                    ?.firstOrNull { it.domainAbbreviation.equals(countryId, ignoreCase = true) }
                    ?: error("RTCX has no data center for country $countryId")
                // The Boolean the SDK returns is not checked; only onError fails this step.
                awaitSdk<Boolean> { CountryMgr.setCountry(country, it) }
                // getOrThrow turns a failed fetch into an exception that the enclosing runCatching
                // catches.
                val code = authCodeDataSource.fetchAuthCode(serverNodeCode, key.oauthClientId).getOrThrow()
                // An empty authFlag is sent as null rather than as an empty string.
                awaitSdk<UserLoginResp> { OpenAccount.login(UserLoginReq(code, key.authFlag.ifEmpty { null }), it) }
                Unit
            }
        }.onSuccess {
            _loginState.value = RTCXLoginState.LoggedIn
        }.onFailure {
            AppLogger.e(TAG, "RTCX login failed", it)
            // Falls back to toString when the exception has no message, so the failure state
            // always carries some text.
            _loginState.value = RTCXLoginState.LoginFailed(it.message ?: it.toString())
        }
    }

    /**
     * Takes no lock and needs no prior login; it only needs the id key, which it loads and caches
     * if absent.
     */
    override suspend fun fetchAuthCode(serverNodeCode: String): Result<String> = runCatching {
        val key = idKey ?: idKeyDataSource.getRTCXIdKey().getOrThrow().also { idKey = it }
        authCodeDataSource.fetchAuthCode(serverNodeCode, key.oauthClientId).getOrThrow()
    }

    override fun unInit() {
        // Logs out only if the SDK reports a login, with a null listener, so the logout result is
        // not awaited.
        if (OpenAccount.isLoggedIn()) OpenAccount.logout(null)
        _loginState.value = RTCXLoginState.Idle
    }

    /** The session ended: the SDK account is logged out with it. */
    override fun onCleared() = unInit()

    /** Points the SDK at the RTCX cloud the app server names; the signaling session follows logins. */
    private suspend fun initSdk(): RTCXIdKey {
        val key = idKey ?: idKeyDataSource.getRTCXIdKey().getOrThrow().also { idKey = it }
        val app = LocaleManager.app
        SharedPreferenceUtil.init(app)
        DirectoryMgrUtils.init(app)
        IoTCfgCenter.appKey = key.appKey
        IoTCfgCenter.appSecret = key.appSecret
        // The environment is always PROD; the domain can still be overridden below.
        IoTCfgCenter.platformEnv = PlatformEvnEnum.PROD.name
        // The app server names the whole domain (scheme optional): the SDK adds nothing to it.
        IoTCfgCenter.dataCenterDomainWithAK = false
        if (key.appGatewayDomain.isNotBlank()) {
            IoTCfgCenter.dataCenterSchema = key.appGatewayDomain.substringBefore("://", "")
            IoTCfgCenter.dataCenterDomain = key.appGatewayDomain.substringAfter("://")
        }
        // Hands the signaling domain to AuthManager so it can be read outside this repository.
        authManager.rtcxSigDomain = key.sigDomain
        IoTSignalingSessionMgr.init(app)
        return key
    }

    /**
     * Resumes with the SDK's result, which may be null, or throws the SDK's error. Cancelling the
     * coroutine does not stop the SDK call.
     */
    private suspend fun <T> awaitSdk(call: (OnResultListener<T>) -> Unit): T? = suspendCancellableCoroutine { cont ->
        call(object : OnResultListener<T> {
            override fun onResult(result: T?) = cont.resume(result)
            override fun onError(error: IoTSDKError) = cont.resumeWithException(error)
        })
    }

    private companion object {
        const val TAG = "RTCXRepositoryImpl"
    }
}
