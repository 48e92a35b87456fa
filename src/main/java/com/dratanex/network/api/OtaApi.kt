/*
 * Both methods post a free-form map to the same check_upgrade path. They differ only in the type
 * the reply is parsed into: OtaInfo or VersionCheckResult.
 */
package com.dratanex.network.api

import upgrade.VersionCheckResult
import com.dratanex.network.dto.OtaInfo
import retrofit2.http.Body
import retrofit2.http.POST

interface OtaApi {

    /**
     * 获取ota信息
     */
    @POST("/app/v1/software/version/check_upgrade")
    suspend fun getOTAInfo(@Body params: MutableMap<String, Any?>): Result<OtaInfo>


    /**
     * App版本检查
     */
    @POST("/app/v1/software/version/check_upgrade")
    suspend fun versionCheckUpgrade(@Body params: MutableMap<String, Any?>): Result<VersionCheckResult>

}
