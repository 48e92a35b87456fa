/*
 * Gathers shared endpoints: file upload staging, app and SDK metadata, auth codes, and untyped
 * HTTP helpers. A multipart upload runs in steps: getFileUploadPreInfo fetches upload credentials,
 * getMultipartUploadSignUrls returns the list of part entries with signed URLs, and
 * completeMultipartUpload closes the upload. The typed calls wrap their payload in Result.
 * downloadFile and the do* helpers return the raw Response<ResponseBody>, so an HTTP error status
 * reaches the caller as data rather than as an exception, and the caller must read and close the
 * body.
 */
package com.dratanex.network.api

import com.dratanex.network.dto.CompleteMultipartUploadRequest
import com.dratanex.network.dto.DeviceSn
import com.dratanex.network.dto.FileUploadPartInfo
import com.dratanex.network.dto.FileUploadPreInfo
import com.dratanex.network.dto.FileUploadPreInfoRequest
import com.dratanex.network.dto.GetAuthCodeRequest
import com.dratanex.network.dto.GetAuthCodeResponse
import com.dratanex.network.dto.MultipartUploadSignUrlBatchRequest
import com.dratanex.network.dto.PrivateKeySidInfo
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

interface CommonApi {

    /**
     * 根据sid获取S3上传凭证
     */
    @POST("/app/v1/system/file/upload-pre-info")
    suspend fun getFileUploadPreInfo(@Body body: FileUploadPreInfoRequest): Result<FileUploadPreInfo>

    /**
     * 获取断点续传文件上传预签名url
     */
    @POST("/app/v1/system/file/multipart/upload-sign-url/batch")
    suspend fun getMultipartUploadSignUrls(@Body body: MultipartUploadSignUrlBatchRequest): Result<List<FileUploadPartInfo>>


    /**
     * 完成断点续传接口
     */
    @POST("/app/v1/system/file/multipart/complete-shard-file")
    suspend fun completeMultipartUpload(@Body body: CompleteMultipartUploadRequest): Result<Any>

    /**
     * 通过 @Url 动态指定下载地址
     */
    @GET
    @Streaming // 流式读取，防止大文件导致内存 OOM
    suspend fun downloadFile(@Url fileUrl: String): Response<ResponseBody>

    /**
     * 查询app最新版信息
     */
    @GET("/app/v1/variety/getAppInfo")
    suspend fun getAppInfo(@Query("platform") platform: String): Result<Map<String, Any?>>

    /**
     * 认证中心获取code接口
     */
    @POST("/app/v1/oauth/authorize")
    suspend fun getAuthCode(
        @Header("serverNodeCode") serverNodeCode: String,
        @Body body: GetAuthCodeRequest): Result<GetAuthCodeResponse>


    /** 查询许可证 */
    @POST("/app/v1/variety/sdk/sdkLicenseCode/allocationSdkLicenseCode/v2")
    suspend fun getSdkLicenseCode(
        @Body params: MutableMap<String, Any?>): Result<String>

    /**
     * 查询设备各个不同功能所需文件mate信息（文件列表）
     */
    @POST("/app/v1/variety/getMeta")
    suspend fun getMeta(@Body body: DeviceSn): Result<Map<String, Any?>>
    /**
     * 查询授权密钥Sid
     */
    @GET("/app/v1/variety/sdk/sdkLicenseCode/getPrivateKeySidInfo")
    suspend fun getPrivateKeySidInfo(): Result<PrivateKeySidInfo>

    /**
     * 泛型 GET 请求
     * @param url 请求地址
     * @param headers 动态 Header，默认为空 Map
     * @param queryParams 动态 Query 参数，默认为空 Map
     */
    @GET
    suspend fun doGet(
        @Url url: String,
        @QueryMap queryParams: Map<String, String> = emptyMap(),
        @HeaderMap headers: Map<String, String> = emptyMap()
    ): Response<ResponseBody>

    /**
     * 泛型 POST 请求 (使用 RequestBody，支持 JSON、Multipart 表单等类型)
     * @param url 请求地址
     * @param headers 动态 Header，默认为空 Map
     * @param body 请求体
     */
    @POST
    suspend fun doPost(
        @Url url: String,
        @Body body: RequestBody,
        @HeaderMap headers: Map<String, String> = emptyMap()
    ): Response<ResponseBody>

    /**
     * 泛型 PUT 请求
     */
    @PUT
    suspend fun doPut(
        @Url url: String,
        @Body body: RequestBody,
        @HeaderMap headers: Map<String, String> = emptyMap()
    ): Response<ResponseBody>

    /**
     * 泛型 DELETE 请求
     */
    @DELETE
    suspend fun doDelete(
        @Url url: String,
        @QueryMap queryParams: Map<String, String> = emptyMap(),
        @HeaderMap headers: Map<String, String> = emptyMap()
    ): Response<ResponseBody>

    /**
     * Has the same shape as doPut: it sends the given body with PUT to an absolute URL, plus any
     * extra headers. Because the body is an OkHttp RequestBody, its bytes and content type go out
     * without a converter. The raw Response lets the caller check the upload's status and response
     * headers.
     */
    @PUT
    suspend fun uploadToS3(
        @Url url: String,
        @Body body: RequestBody,
        @HeaderMap headers: Map<String, String> = emptyMap()
    ): Response<ResponseBody>
}
