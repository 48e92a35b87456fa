package com.dratanex.care.domain.repo;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.s1_2;

/**
 * RTCX认证仓库接口
 * 管理RTCX的认证和初始化
 */
public interface RtcxAuthRepository extends RepositoryLifecycle {
    Object tryInit_0E7RQCE(String str, String str2, Continuation<? super Result<Unit>> $completion);

    /**
     * Synchronous, while tryInit completes through a continuation with a Result of Unit.
     */
    void unInit();

    s1_2<RTCXLoginState> getLoginState();

    Object fetchAuthCode_gIAlu_s(String str, Continuation<? super Result<String>> $completion);
}
