package com.dratanex.care.domain.repo;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * 个人信息仓库接口
 * 定义用户信息管理相关功能
 */
public interface ProfileRepository extends RepositoryLifecycle {
    Object updateProfile_gIAlu_s(kc.ProfileUpdateRequest profileUpdateRequest, Continuation<? super Result<Unit>> $completion);

    /**
     * Completes with the same UploadResult type that FileUploadRepository returns.
     */
    Object uploadAvatar_gIAlu_s(String str, Continuation<? super Result<ic.UploadResult>> $completion);
}
