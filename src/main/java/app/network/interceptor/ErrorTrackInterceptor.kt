/*
 * Watches each call through the chain and logs a structured error event when the status is
 * anything other than 200 or when proceeding throws. The event carries the URL without its query
 * string, plus either the status code with an exception name chosen by status range or the thrown
 * exception's class name. Responses are returned unchanged and exceptions are rethrown, so
 * downstream code sees the same result it would without this interceptor.
 */
package app.network.interceptor

import java.io.IOException
import logging.AppLogger
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 错误追踪拦截器
 * 监听网络请求失败和非200响应码并记录错误事件
 */
class ErrorTrackInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        try {
            // Only a status of exactly 200 passes silently: 302 is reported as
            // HttpRedirectionException, while 204, outside 300..599, falls to the else branch as
            // HttpUnexpectedStatusException.
            val response = chain.proceed(request)

            // 检查HTTP响应码，非200需要上报
            if (response.code != 200) {
                // 获取请求URL（不含query参数）
                val urlWithoutQuery = request.url.newBuilder()
                    .query(null)
                    .build()
                    .toString()

                // 确定异常类型
                val exceptionName = when (response.code) {
                    in 300..399 -> "HttpRedirectionException"  // 3xx 重定向
                    in 400..499 -> "HttpClientException"           // 4xx 客户端错误
                    in 500..599 -> "HttpServerException"           // 5xx 服务器错误
                    else -> "HttpUnexpectedStatusException"        // 其他未预期的状态码
                }

                // 准备基础错误参数
                val params = mapOf<String, Any?>(
                    "url" to urlWithoutQuery,
                    "http_code" to response.code,
                    "exception_name" to exceptionName
                )

                // 上报错误事件
                reportErrorEvent(params)

                AppLogger.w(TAG, "Report network error code failed: ${response.code}", null)
            }

            // The response is returned as it came, whether or not an event was logged.
            return response
        } catch (e: Exception) {
            // 获取请求URL（不含query参数）
            val urlWithoutQuery = request.url.newBuilder()
                .query(null)
                .build()
                .toString()

            // 准备错误参数：url、exception_name
            val params = mapOf<String, Any?>(
                "url" to urlWithoutQuery,
                "exception_name" to e.javaClass.simpleName
            )

            // 上报错误事件
            reportErrorEvent(params)

            // The original exception is rethrown after logging, so callers still receive it.
            AppLogger.w(TAG, "Report network error failed: ${e.javaClass.simpleName}", null)

            // 重新抛出原始异常
            throw e
        }
    }

    companion object {
        private const val TAG = "NetworkErrorTrack"

        /**
         * 记录错误事件
         */
        @JvmStatic
        fun reportErrorEvent(params: Map<String, Any?>) {
            // Failures while logging are caught as Throwable, so reporting never replaces the
            // response or exception of the call being tracked.
            try {
                AppLogger.w(TAG, "Report api_request_exception :$params", null)
            } catch (e: Throwable) {
                AppLogger.w(TAG, "Report network error track failed: ${e.message}", null)
            }
        }
    }
}
