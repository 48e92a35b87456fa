package com.dratanex.care.domain.repo

/**
 * 授权码仓库接口
 * 定义授权码获取功能
 */
interface AuthCodeRepository : DisposableRepository {
    /**
     * The authorization code, or the failure that stopped it.
     */
    suspend fun fetchAuthCode(): Result<String>
}
