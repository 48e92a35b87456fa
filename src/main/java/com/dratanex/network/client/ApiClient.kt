/*
 * Wraps the Retrofit service interfaces held in the companion, and uses them for downloads,
 * presigned cloud uploads and raw GET/POST calls. Every instance method goes through the commonApi
 * field, so that lateinit field must be assigned before any call, or Kotlin throws
 * UninitializedPropertyAccessException. Upload paths build an OkHttp request body from bytes or a
 * file and send it. They then reduce the response either to a CloudUploadResult via parseETag or
 * to a plain success flag. Raw GET/POST paths pass the Retrofit response to readResponseBody,
 * which flattens the code, message and body text into a RawHttpResponse.
 */
package com.dratanex.network.client

import com.dratanex.network.api.ChargerApi
import com.dratanex.network.api.CommonApi
import com.dratanex.network.api.DeviceApi
import com.dratanex.network.api.HelpApi
import com.dratanex.network.api.OtaApi
import com.dratanex.network.api.ProductApi
import com.dratanex.network.api.UserApi
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.File
import java.io.IOException

class ApiClient {

    companion object {
        /**
         * Shared instance; the instance methods keep no state of their own and read only the
         * companion fields.
         */
        val instance: ApiClient = ApiClient()
        val jsonMediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()

        /**
         * The JvmName renames the generated getter so it does not clash on the JVM with the
         * explicit getUserApi() function below; the same applies to deviceApi, productApi and
         * commonApi.
         */
        @get:JvmName("userApiField") lateinit var userApi: UserApi
        @get:JvmName("deviceApiField") lateinit var deviceApi: DeviceApi
        @get:JvmName("productApiField") lateinit var productApi: ProductApi
        lateinit var chargerApi: ChargerApi
        lateinit var helpApi: HelpApi
        lateinit var otaApi: OtaApi
        @get:JvmName("commonApiField") lateinit var commonApi: CommonApi

        var cacheMap: LinkedHashMap<String, String>? = null

        var launcherProvider: (() -> String?)? = null

        var tokenCallback: RefreshTokenInvoker? = null

        var baseUrl: String = ""

        fun getUserApi(): UserApi = userApi
        fun userApi(): UserApi = userApi
        fun getDeviceApi(): DeviceApi = deviceApi
        fun getProductApi(): ProductApi = productApi
        fun getCommonApi(): CommonApi = commonApi

        /** 云端上传：从 [Response] 头解析 ETag */
        fun parseETag(response: Response<*>): CloudUploadResult {
            val successful = response.isSuccessful
            val code = response.code()
            // Tries three header spellings, then strips whitespace and surrounding double quotes,
            // so a header value of "abc" in quotes becomes abc; with no such header the tag is an
            // empty string.
            val tag = (response.headers()["ETag"]
                ?: response.headers()["eTag"]
                ?: response.headers()["etag"])
                ?.trim()?.trim('"') ?: ""
            return CloudUploadResult(successful, code, tag)
        }

        /** 从 [Response] 提取状态码、描述与 body（含 errorBody） */
        @Throws(IOException::class)
        fun readResponseBody(response: Response<ResponseBody>): RawHttpResponse {
            val code = response.code()
            val desc = response.message()
            // Falls back to the error body for non-2xx replies. string() reads the whole stream
            // and can throw IOException, and raw is null when neither body exists.
            val raw = response.body()?.string() ?: response.errorBody()?.string()
            return RawHttpResponse(code, desc, raw)
        }
    }


    /** 将响应体写入 [dest]，用完关闭输入流 */
    suspend fun downloadToFile(dest: File, url: String): Result<File> = runCatching {
        val response = getCommonApi().downloadFile(url)
        // error() throws IllegalStateException, which runCatching turns into a failed Result, as
        // it does for any IO error while copying.
        if (!response.isSuccessful) error("HTTP ${response.code()} ${response.message()}")
        val body = response.body() ?: error("empty response body")
        // use closes both streams even if copying fails, though a failed copy may leave dest
        // partly written.
        body.byteStream().use { input ->
            dest.outputStream().use { output -> input.copyTo(output) }
        }
        dest
    }

    /** 上传字节数据；[Response] ETag 可选 */
    suspend fun uploadCloudBytes(
        bytes: ByteArray,
        url: String,
        mime: String,
        headers: Map<String, String>,
    ): CloudUploadResult {
        // An unparseable mime string yields a null media type, so the body is sent without one.
        val body = bytes.toRequestBody(mime.toMediaTypeOrNull())
        val response = getCommonApi().uploadToS3(url, body, headers)
        return parseETag(response)
    }

    /** 上传本地文件；携带自定义头 */
    suspend fun uploadCloudFile(
        file: File,
        url: String,
        mime: String,
        headers: Map<String, String>,
    ): CloudUploadResult {
        val body = file.asRequestBody(mime.toMediaTypeOrNull())
        val response = getCommonApi().uploadToS3(url, body, headers)
        return parseETag(response)
    }

    /** 上传本地文件至 S3 预签名地址 */
    suspend fun uploadToS3(file: File, presignedUrl: String): Boolean {
        // Matching is on the lower-cased extension, so song.MP3 maps to audio/mpeg; any extension
        // not listed also falls back to audio/mpeg.
        val mediaType = when (file.extension.lowercase()) {
            "mp3" -> "audio/mpeg"
            "aac" -> "audio/aac"
            "wav" -> "audio/wav"
            "ogg" -> "audio/ogg"
            "flac" -> "audio/flac"
            "png" -> ""
            "jpg", "jpeg" -> ""
            else -> "audio/mpeg"
        }.toMediaTypeOrNull()
        val body = file.asRequestBody(mediaType)
        // Calls the overload without custom headers and keeps only the success flag; the ETag is
        // not read here.
        val response = getCommonApi().uploadToS3(presignedUrl, body)
        return response.isSuccessful
    }




    /**
     * 通用 GET
     */
    private suspend fun executeRawGet(
        url: String,
        headers: Map<String, String>?,
    ): RawHttpResponse {
        // Null headers become an empty map, so the service call always receives a map.
        val response = getCommonApi().doGet(url, headers = headers ?: emptyMap())
        return readResponseBody(response)
    }

    /**
     * 通用 POST：[json] 作为原始 body
     */
    private suspend fun executeRawPost(
        url: String,
        json: String,
        headers: Map<String, String>?,
    ): RawHttpResponse {
        val body = json.toRequestBody(jsonMediaType)
        val response = getCommonApi().doPost(url, body, headers ?: emptyMap())
        return readResponseBody(response)
    }

}
