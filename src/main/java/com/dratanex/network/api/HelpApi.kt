/*
 * Reads help-centre content with read-only GET calls: the homepage, the list of configs in one
 * category, and a single config by its id.
 */
package com.dratanex.network.api

import com.dratanex.network.dto.x783.HelpConfig
import com.dratanex.network.dto.x783.HelpHomePage
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Ids travel as Long query parameters, so categoryId and configId reach the server as decimal
 * text.
 */
interface HelpApi {

    /**
     * 查询帮助中心首页
     */
    @GET("/app/v1/content/help/homepage")
    suspend fun getHelpHomepage(): Result<HelpHomePage>

    /**
     * 根据分类id查询帮助配置列表
     */
    @GET("/app/v1/content/help/config/byCategory")
    suspend fun getHelpCategoryConfig(
        @Query("categoryId") categoryId: Long
    ): Result<List<HelpConfig>>

    /**
     * 根据id查询帮助中心配置详情
     */
    @GET("/app/v1/content/help/config/detail")
    suspend fun getHelpConfigDetail(
        @Query("configId") configId: Long
    ): Result<HelpConfig>

}
