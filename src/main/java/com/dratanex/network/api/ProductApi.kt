/*
 * Declares the product catalogue endpoints: issued product lists and groups, release resources for
 * each serial, content detail, RN package resolution and the environment lookup. The v1 and v2
 * variants sit side by side and return different DTOs, so the caller chooses by the shape it
 * needs.
 */
package com.dratanex.network.api

import com.dratanex.network.dto.EnvInfo
import com.dratanex.network.dto.ProductGroupDto
import com.dratanex.network.dto.ProductListV2Dto
import com.dratanex.network.dto.Products
import com.dratanex.network.dto.ProductsGroupDto
import com.dratanex.network.dto.Resources
import com.dratanex.network.dto.x783.ProductModeConfigList
import rnpackage.RnPackageResolveRequest
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ProductApi {

    /**
     * 查询产品List信息
     */
    @GET("/app/v1/product/model/list_issued")
    suspend fun getProducts(): Result<ArrayList<Products>>

    /**
     * 查询产品发版信息
     */
    @GET("/app/v1/product/model/latest_issued")
    suspend fun getProductResources(@Query("serialNo") serialNo: String): Result<Resources>

    /**
     * 获取内容详情
     */
    @GET("/app/v1/content/detail/{resorseId}")
    suspend fun getIntroDetail(@Path("resorseId") resorseId: String): Result<Resources>

    /**
     * 获取内容详情
     */
    @GET("/app/v1/content/detail/{resorseId}")
    suspend fun getBannerDetail(@Path("resorseId") resourceId: String): Result<Resources>

    /**
     * 获取产品列表和产品发版信息
     */
    @GET("/app/v1/product/model/latest_issued/v2")
    suspend fun getLatestProductIssued(@Query("serialNo") serialNo: String): Result<ProductModeConfigList>

    /**
     * 获取产品分组列表（v2）
     */
    @GET("/app/v1/product/model/list_issued/v2")
    suspend fun getProductGroups(): Result<List<ProductGroupDto>>

    /**
     * 获取产品列表（v2）
     */
    @POST("/app/v2/product/list")
    suspend fun getProductListV2(): Result<ProductListV2Dto>

    /**
     * 获取全量产品列表及维度变量
     */
    @GET("/app/v1/product/model/list_issued_v2")
    suspend fun getNewProductGroups(): Result<ProductsGroupDto>

    /**
     * 设备dsl信息,灰度化获取maipackage地址
     */
    @POST("/app/v2/product/rn-package/resolve")
    suspend fun resolveRnPackage(@Body request: RnPackageResolveRequest): Result<Any>

    /**
     * 获取灰度环境id信息
     */
    @GET("/app/v1/product/model/dratanex_home?serialNo=dratanex_connect_app")
    suspend fun getEnvInfo(): Result<EnvInfo>
}
