/*
 * Declares the charger endpoints as Retrofit suspend calls: listing, adding, deleting and updating
 * smart modes, and reading and saving wallpapers. The lookups send productSerialNo and
 * deviceUniqueCode as query parameters. Each write posts a free-form MutableMap as its body, so
 * the caller sets the keys and nothing here checks them.
 */
package com.dratanex.network.api

import com.dratanex.network.dto.x783.CustomerWallpaperDetail
import com.dratanex.network.dto.x783.SmartChargerModeDetail
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit builds the implementation at runtime. Every path starts with a slash, so it resolves
 * from the host root of the base URL and drops any path the base URL carries.
 */
interface ChargerApi {

    /**
     * 查询智能模式列表
     */
    @GET("/app/v1/charger/mode/smart/list")
    suspend fun getSmartChargerModeList(
        @Query("productSerialNo") productSerialNo: String,
        @Query("deviceUniqueCode") deviceUniqueCode: String
    ): Result<List<SmartChargerModeDetail>>

    /**
     * 添加智能模式
     */
    @POST("/app/v1/charger/mode/smart/add")
    suspend fun addSmartChargerMode(
        @Body params: MutableMap<String, Any?>
    ): Result<Boolean>

    /**
     * 删除智能模式
     */
    @POST("/app/v1/charger/mode/smart/delete")
    suspend fun deleteSmartChargerMode(
        @Body params: MutableMap<String, Any?>
    ): Result<Boolean>

    /**
     * 修改智能模式
     */
    @POST("/app/v1/charger/mode/smart/update")
    suspend fun updateChargerMode(
        @Body params: MutableMap<String, Any?>
    ): Result<Boolean>

    /** 查询背景图 */
    @GET("/app/v1/charger/file/getWallPapers")
    suspend fun getCustomerWallPaper(
        @Query("productSerialNo") productSerialNo: String,
        @Query("deviceUniqueCode") deviceUniqueCode: String,
        @Query("resourceIds") resourceIds: String
    ): Result<CustomerWallpaperDetail>

    /** 保存背景图 */
    @POST("/app/v1/charger/file/wallPaper/save")
    suspend fun saveChargerWallPaper(@Body params: MutableMap<String, Any?>): Result<Unit>

}
