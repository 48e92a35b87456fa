/*
 * Holds the selectable server environments and the chosen one as state flows; it can be set
 * directly or looked up by locale.
 */
package com.dratanex.care.domain.repo

import env.CountryInfo2
import kotlinx.coroutines.flow.StateFlow

/**
 * 环境仓库接口
 * 定义环境管理相关功能
 */
interface EnvRepository : IRefreshingRepository {
    val select: StateFlow<CountryInfo2?>
    val envList: StateFlow<List<CountryInfo2>>

    suspend fun setEnv(env: CountryInfo2): Result<Unit>

    suspend fun findAndApplyEnvByLocale(countryName: String, countryCode: String): CountryInfo2?
}
