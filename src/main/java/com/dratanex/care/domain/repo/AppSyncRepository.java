package com.dratanex.care.domain.repo;

import java.util.List;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * 应用同步仓库接口
 *
 * 定义应用同步相关操作：
 * - 政策同步检查
 * - 版本升级检查
 * - 环境信息同步
 * - 公司联系方式刷新
 */
public interface AppSyncRepository {
    /**
     * force is a caller flag. The continuation receives a List of String, while
     * confirmPolicyVersions and refreshCompanyContactFromLocal run without continuations.
     */
    Object syncPoliciesIfNeeded(boolean force, Continuation<? super List<String>> $completion);

    // ========== 版本升级操作 ==========

    /**
     * 检查版本升级
     */
    Object versionCheckUpgrade_BWLJW6A(String appVersion, int buildVersion, String appSource,
                                       Continuation<? super Result<? extends dc.VersionCheckResult>> $completion);

    // ========== 环境信息同步 ==========

    /**
     * 同步环境信息
     */
    Object syncEnvInfo_IoAF18A(Continuation<? super Result<Unit>> $completion);

    /**
     * 刷新公司联系方式
     */
    void refreshCompanyContactFromLocal();

    /**
     * 确认政策版本
     */
    void confirmPolicyVersions(boolean silent);
}
