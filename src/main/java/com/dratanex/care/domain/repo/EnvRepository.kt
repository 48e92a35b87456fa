package com.dratanex.care.domain.repo

import kotlinx.coroutines.flow.StateFlow
import region.CountryInfo2

/**
 * 环境仓库接口
 * 定义环境管理相关功能
 */
interface EnvRepository : IRefreshingRepository {
    val select: StateFlow<CountryInfo2?>
    val envList: StateFlow<List<CountryInfo2>>

    suspend fun setEnv(env: CountryInfo2): Result<Unit>

    /**
     * Completes with the matched CountryInfo2, or null; the country name and code are passed as
     * separate strings.
     */
    suspend fun findAndApplyEnvByLocale(countryName: String, countryCode: String): CountryInfo2?
}
