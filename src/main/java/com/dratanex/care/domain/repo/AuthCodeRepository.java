package com.dratanex.care.domain.repo;

import kotlin.Result;
import kotlin.coroutines.Continuation;

/**
 * 授权码仓库接口
 * 定义授权码获取功能
 */
public interface AuthCodeRepository extends DisposableRepository {
    /**
     * The authorization code arrives as a Result of String through the continuation.
     */
    Object fetchAuthCode(Continuation<? super Result<String>> continuation);
}
