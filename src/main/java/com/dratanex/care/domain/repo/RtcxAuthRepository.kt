package com.dratanex.care.domain.repo

import kotlinx.coroutines.flow.StateFlow

/**
 * RTCX认证仓库接口
 * 管理RTCX的认证和初始化
 */
interface RtcxAuthRepository : RepositoryLifecycle {
    suspend fun tryInit(countryId: String, serverNodeCode: String): Result<Unit>

    /**
     * Synchronous, while tryInit suspends and completes with a Result of Unit.
     */
    fun unInit()

    val loginState: StateFlow<RTCXLoginState>

    suspend fun fetchAuthCode(serverNodeCode: String): Result<String>
}
