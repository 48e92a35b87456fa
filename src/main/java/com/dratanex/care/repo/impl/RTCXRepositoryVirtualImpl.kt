package com.dratanex.care.repo.impl

import com.dratanex.care.domain.repo.RTCXLoginState
import com.dratanex.care.domain.repo.RtcxAuthRepository
import com.dratanex.care.repo.di.RepoSessionScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped

/**
 * The RTCX SDK of a session without a cloud account (tourist): nothing to log in to, so set-up
 * succeeds at once and no auth code can be had.
 */
@Scope(RepoSessionScope::class)
@Scoped
class RTCXRepositoryVirtualImpl : RtcxAuthRepository {
    override val loginState: StateFlow<RTCXLoginState> = MutableStateFlow(RTCXLoginState.Idle)

    override suspend fun tryInit(countryId: String, serverNodeCode: String): Result<Unit> = Result.success(Unit)

    override fun unInit() {}

    override suspend fun fetchAuthCode(serverNodeCode: String): Result<String> =
        Result.failure(IllegalStateException("a tourist session has no cloud account"))
}
