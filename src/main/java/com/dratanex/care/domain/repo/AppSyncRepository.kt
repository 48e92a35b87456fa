package com.dratanex.care.domain.repo

import upgrade.VersionCheckResult

/**
 * 应用同步仓库接口
 *
 * 定义应用同步相关操作：
 * - 政策同步检查
 * - 版本升级检查
 * - 环境信息同步
 * - 公司联系方式刷新
 */
interface AppSyncRepository {
    /**
     * The flag tells the overseas policies from the domestic ones; the result lists the policies
     * whose version changed. confirmPolicyVersions and refreshCompanyContactFromLocal do not
     * suspend.
     */
    suspend fun syncPoliciesIfNeeded(isOverseas: Boolean): List<String>

    // ========== 版本升级操作 ==========

    /**
     * 检查版本升级
     */
    suspend fun versionCheckUpgrade(userNo: String, versionCode: Int, versionName: String): Result<VersionCheckResult>

    // ========== 环境信息同步 ==========

    /**
     * 同步环境信息
     */
    suspend fun syncEnvInfo(): Result<Unit>

    /**
     * 刷新公司联系方式
     */
    fun refreshCompanyContactFromLocal()

    /**
     * 确认政策版本
     */
    fun confirmPolicyVersions(isOverseas: Boolean)
}
