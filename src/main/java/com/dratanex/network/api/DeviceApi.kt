/*
 * Declares the device endpoints: serial checks, binding, listing, detail lookup, updates, licence
 * lookup and factory reset. Binding rests on a token: getBindToken issues one, and getBindResult
 * later asks for the outcome with that same token. checkSn and getBindInfo both take a DeviceSn
 * body. getRTCXLicenseCode posts to the same getMeta path as CommonApi.getMeta, but it sends a
 * free-form map and parses the reply as DeviceLicenseInfo.
 */
package com.dratanex.network.api

import com.dratanex.network.dto.CheckSnResult
import com.dratanex.network.dto.DeviceBindRequest
import com.dratanex.network.dto.DeviceBindResponse
import com.dratanex.network.dto.DeviceItemResult
import com.dratanex.network.dto.DeviceLicenseInfo
import com.dratanex.network.dto.DeviceSn
import com.dratanex.network.dto.GetBindInfoResult
import com.dratanex.network.dto.GetBindResult
import com.dratanex.network.dto.GetBindTokenResult
import com.dratanex.network.dto.UnbindDeviceBody
import com.dratanex.network.dto.UpdateDeviceInfoBody
import com.dratanex.network.dto.x783.DeviceInfo
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface DeviceApi {

    /**
     * 判断sn是否合法
     */
    @POST("/app/v1/variety/checkSn")
    suspend fun checkSn(@Body body: DeviceSn): Result<CheckSnResult>

    /**
     * 查询绑定信息
     */
    @POST("/app/v1/variety/getBindInfo")
    suspend fun getBindInfo(@Body body: DeviceSn): Result<GetBindInfoResult>

    /**
     * 绑定设备业务接口
     */
    @POST("/app/v1/variety/bind")
    suspend fun bindDevice(@Body request: DeviceBindRequest): Result<DeviceBindResponse>

    /**
     * 获取绑定id
     */
    @GET("/app/v1/variety/getBindToken")
    suspend fun getBindToken(): Result<GetBindTokenResult>

    /**
     * 获取绑定结果
     */
    @GET("/app/v1/variety/getBindTokenResult")
    suspend fun getBindResult(@Query("bindToken") bindToken: String): Result<GetBindResult>

    /**
     * 获取设备列表
     */
    @GET("/app/v1/variety/deviceList")
    suspend fun getDeviceList(): Result<List<DeviceItemResult>>

    /**
     * 解绑设备
     */
    @POST("/app/v1/variety/unbind")
    suspend fun unbind(@Body body: UnbindDeviceBody): Result<Boolean>


    /**
     * 查询设备详情
     */
    @GET("/app/v1/variety/deviceInfo")
    suspend fun getDeviceInfo(
        @Query("productSerialNo") productSerialNo: String,
        @Query("deviceUniqueCode") deviceUniqueCode: String,
        @Query("deviceType") deviceType: String,
        @Query("softwareSerialNo") softwareSerialNo: String?,
        @Query("versionName") versionName: String?
    ): Result<DeviceInfo>



    /**
     * 更新设备信息
     */
    @POST("/app/v1/variety/updateDeviceInfo")
    suspend fun updateDeviceInfo(@Body body: UpdateDeviceInfoBody): Result<Unit>


    /**
     * 查询豆包证书
     */
    @POST("/app/v1/variety/getMeta")
    suspend fun getRTCXLicenseCode(@Body params: MutableMap<String, Any?>): Result<DeviceLicenseInfo>

    /** 重置恢复出厂设置 */
    @POST("/app/v1/variety/device/reset")
    suspend fun resetFactoryCharger(@Body params: MutableMap<String, Any?>): Result<Boolean>

}
