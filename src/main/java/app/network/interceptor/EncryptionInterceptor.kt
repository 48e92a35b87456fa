/*
 * Encrypts the bodies of requests marked with an X-Encrypt: true header; unmarked requests pass
 * through untouched. For a marked request it first sends a separate POST to the same host to fetch
 * a session id and an RSA public key. It then serializes the original body, encrypts it with that
 * key, and replaces the body with a JSON object carrying the ciphertext and the session id. Both
 * steps run inside one intercept call, so each encrypted request makes two round trips, and a
 * failure at either step reaches the caller as an IOException.
 */
package app.network.interceptor

import android.util.Base64
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dratanex.network.dto.BaseResponse
import com.dratanex.network.dto.SidInfo
import java.io.IOException
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer

/**
 * 请求加密拦截器
 * 对带 X-Encrypt 标记的请求体进行 RSA 加密
 */
class EncryptionInterceptor(
    val gson: Gson
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        // 检查是否需要加密
        if (originalRequest.header("X-Encrypt") != "true") {
            return chain.proceed(originalRequest)
        }

        // 移除加密标记头
        val encryptedRequest = originalRequest.newBuilder()
            .removeHeader("X-Encrypt")
            .build()

        // 1. 获取加密密钥信息
        val urlBuilder = chain.request().url.newBuilder()
        // Keeps the scheme, host and port of the original URL, swaps in the key-fetch path and
        // drops the query string.
        val modifiedUrl = urlBuilder
            .encodedPath("/app/v1/user/security/getSidInfo")
            .query(null)
            .build()

        // Starts from the original request so its other headers go along with the key fetch; the
        // method becomes POST with an empty JSON object as body.
        val getSidRequest = chain.request().newBuilder()
            .url(modifiedUrl)
            .post("{}".toRequestBody("application/json".toMediaType()))
            .removeHeader("X-Encrypt")
            .build()

        val sidResponse = chain.proceed(getSidRequest)
        val sidInfo: SidInfo? = if (sidResponse.isSuccessful) {
            try {
                val responseBody = sidResponse.body?.string()
                // The body is already held as a string, so closing here only releases the
                // connection before parsing.
                sidResponse.close()
                if (responseBody != null) {

                    // Gson needs the full parameterized type BaseResponse<SidInfo> because the
                    // generic argument is erased at runtime.
                    val sidType = TypeToken.getParameterized(
                        BaseResponse::class.java,
                        SidInfo::class.java
                    ).type
                    val baseResponse = gson.fromJson<BaseResponse<SidInfo>>(responseBody, sidType)
                    baseResponse.data
                } else {
                    null
                }
            } catch (e: Exception) {
                // A parse error is handled like a missing key and ends in the IOException below.
                null
            }
        } else {
            // Closes the unread failure response so its connection is released.
            sidResponse.close()
            null
        }

        if (sidInfo == null) {
            throw IOException("Failed to fetch encryption key")
        }

        // 2. 加密请求体
        val originalRequestBody = encryptedRequest.body
            ?: throw IOException("Request body is null for encrypted request")

        // The body is written into an in-memory buffer and read back as UTF-8 text, the form
        // rsaEncrypt takes.
        val buffer = Buffer()
        originalRequestBody.writeTo(buffer)
        val bodyString = buffer.readUtf8()

        val encryptedData = rsaEncrypt(bodyString, sidInfo.publicKey)
            ?: throw IOException("RSA encryption failed")

        // Replaces the body with {"data": Base64 ciphertext, "sid": session id}, sent under the
        // original content type.
        val encryptedBody = mapOf(
            "data" to encryptedData,
            "sid" to sidInfo.sid
        )

        val newRequestBody = gson.toJson(encryptedBody).toRequestBody(originalRequestBody.contentType())

        val finalRequest = encryptedRequest.newBuilder()
            .method(encryptedRequest.method, newRequestBody)
            .build()

        return chain.proceed(finalRequest)
    }

    /**
     * Returns the Base64 ciphertext without line breaks, or null on any failure such as a
     * malformed key, which the caller turns into a single IOException.
     */
    private fun rsaEncrypt(data: String, publicKeyStr: String): String? {
        return try {
            // 去掉 PEM 头尾及换行后解析公钥
            val keyBytes = Base64.decode(
                publicKeyStr
                    .replace("-----BEGIN PUBLIC KEY-----", "")
                    .replace("-----END PUBLIC KEY-----", "")
                    .replace("\n", "")
                    .replace("\r", ""),
                Base64.DEFAULT
            )
            val publicKey = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(keyBytes))
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.ENCRYPT_MODE, publicKey)
            Base64.encodeToString(cipher.doFinal(data.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
        } catch (e: Exception) {
            null
        }
    }
}
