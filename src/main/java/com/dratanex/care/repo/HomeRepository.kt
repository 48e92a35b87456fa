/*
 * Forwards home-screen requests to the API client: each suspend method calls one product, user or
 * OTA endpoint and returns its result, with no error handling here.
 */
package com.dratanex.care.repo

import com.dratanex.network.client.ApiClient
import org.koin.core.annotation.Factory

/**
 * 首页数据
 */
@Factory
class HomeRepository {
    suspend fun products() = ApiClient.getProductApi().getProducts()
    suspend fun banner(resorseId: String) =
        ApiClient.getProductApi().getBannerDetail(resorseId)

    /**
     * Calls the same banner-detail endpoint as banner, so both give identical results for one id.
     */
    suspend fun contentDetail(resorseId: String) =
        ApiClient.getProductApi().getBannerDetail(resorseId)

    suspend fun getUserInfo() = ApiClient.getUserApi().getUserInfo()
    suspend fun envInfo() = ApiClient.getProductApi().getEnvInfo()
    suspend fun versionCheckUpgrade(versionRequest: Map<String, Any?>) =
        ApiClient.otaApi.versionCheckUpgrade(params = versionRequest.toMutableMap())

}
