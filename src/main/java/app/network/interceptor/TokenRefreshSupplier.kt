/*
 * Runs the owner's refresh action on the executor chosen by CompletableFuture.supplyAsync and
 * returns a freshly provided token only when the action returned true. A missing action, a false
 * result or a thrown exception all give null, which makes the waiting interceptor return its
 * original response.
 */
package app.network.interceptor

import java.util.function.Supplier
import logging.AppLogger

/**
 * 异步执行 token 刷新，刷新成功时返回新 token
 */
class TokenRefreshSupplier(val owner: TokenRefreshInterceptor): Supplier<String?> {
    override fun get(): String? {
        AppLogger.d("TokenRefresh", "执行token刷新")

        try {
            val refreshResult = owner.refreshAction?.invoke()
            AppLogger.d("TokenRefresh", "刷新结果: $refreshResult")
            return if (refreshResult == true) {
                owner.tokenProvider?.invoke()
            } else {
                null
            }
        } catch (e: Exception) {
            AppLogger.w("TokenRefresh", "刷新token失败: ${e.message}", null)
        }
        return null
    }
}
