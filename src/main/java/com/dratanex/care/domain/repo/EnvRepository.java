package com.dratanex.care.domain.repo;

import java.util.List;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.s1_2;

/**
 * 环境仓库接口
 * 定义环境管理相关功能
 */
public interface EnvRepository extends IRefreshingRepository {
    s1_2<cc.CountryInfo2> getSelect();
    s1_2<List<cc.CountryInfo2>> getEnvList();

    Object setEnv_gIAlu_s(cc.CountryInfo2 countryInfo, Continuation<? super Result<Unit>> continuation);

    /**
     * Completes with a CountryInfo2; language and countryCode are passed as separate strings.
     */
    Object findAndApplyEnvByLocale(String language, String countryCode, Continuation<? super cc.CountryInfo2> $completion);
}
