/*
 * Checks each response body for an application code of 100003 and, when found, refreshes the token
 * and retries the request once with the new Authorization value. Concurrent requests that hit the
 * code share a single asynchronous refresh held in refreshFuture under lock, and each waits up to
 * 30 seconds for its result. If the refresh yields no token, the original response is returned.
 * Any exception thrown in the chain, including during the retry, is turned into a synthetic 400
 * response whose message and JSON body describe the failure.
 */
package app.network.interceptor

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import logging.AppLogger
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject

/**
 * Token 刷新拦截器
 * 处理 token 过期和网络连接问题
 */
class TokenRefreshInterceptor(
    val tokenListener: (String) -> Unit,
    val refreshAction: (() -> Boolean)?,
    val tokenProvider: (() -> String?)?
) : Interceptor {

    /**
     * Guards refreshFuture; only the check-and-create and the final clear run under it.
     */
    val lock = Any()
    var refreshFuture: CompletableFuture<String?>? = null

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        try {
            val response = chain.proceed(originalRequest)

            // 检查是否需要刷新 token
            val responseBody = response.peekBody(Long.MAX_VALUE).string()
            // peekBody copies the body without consuming it, so the same response can still be
            // returned; a non-JSON body or a missing code yields false.
            val needRefresh = try {
                val json = JSONObject(responseBody)
                val code = json.optInt("code")
                code == 100003
            } catch (e: Exception) {
                false
            }

            if (!needRefresh) {
                return response
            }

            // Concurrent requests needing a refresh share one refresh; waiting happens outside the
            // lock.
            val future: CompletableFuture<String?> = synchronized(lock) {
                val existing = refreshFuture
                if (existing != null) {
                    AppLogger.d("TokenRefresh", "锁内检查：已有token刷新请求在进行，等待该请求结果")
                    return@synchronized existing
                }

                AppLogger.d("TokenRefresh", "开始创建token刷新请求")
                val created = CompletableFuture.supplyAsync(TokenRefreshSupplier(this))
                refreshFuture = created
                created
            }

            val newToken: String? = try {
                AppLogger.d("TokenRefresh", "等待token刷新完成")
                val token = future.get(30, TimeUnit.SECONDS)
                AppLogger.d("TokenRefresh", "token刷新完成，结果: ${token != null}")
                token
            } catch (e: Exception) {
                AppLogger.w("TokenRefresh", "刷新token超时: ${e.message}", null)
                null
            } finally {
                // Clears the shared future only if it is still the one this call waited on, so a
                // refresh started afterwards is not discarded.
                synchronized(lock) {
                    if (refreshFuture === future) {
                        refreshFuture = null
                    }
                }
            }

            if (newToken.isNullOrEmpty()) {
                return response
            }

            val newRequestBuilder = originalRequest.newBuilder()
            // Removing first leaves exactly one Authorization value on the retry, the raw token
            // with no prefix added.
            newRequestBuilder.removeHeader("Authorization")
            newRequestBuilder.addHeader("Authorization", newToken)
            val newRequest = newRequestBuilder.build()

            tokenListener.invoke(newToken)

            // The first response is closed before the retry so its connection is released.
            response.close()
            return chain.proceed(newRequest)
        } catch (e: Exception) {
            // 捕获连接异常等
            var message = "网络请求失败"
            if (e is SocketTimeoutException) {
                message = "连接超时，请检查网络"
            } else if (e is ConnectException) {
                message = "无法连接到服务器"
            } else if (e is UnknownHostException) {
                message = "无法解析主机地址"
            }

            // Network failures never reach the caller as exceptions; an UnknownHostException, for
            // example, becomes a 400 response carrying the host-resolution message.
            val errorResponse = Response.Builder()
                .request(originalRequest)
                .protocol(Protocol.HTTP_1_1)
                .code(400)
                .message(message)
                .body(("{\"error\":\"" + message + "\"}").toResponseBody(null))
                .build()

            return errorResponse
        }
    }
}
