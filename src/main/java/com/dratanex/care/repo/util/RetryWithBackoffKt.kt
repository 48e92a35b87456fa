/*
 * Runs a suspending block that returns Result up to maxAttempts times, sleeping between attempts
 * with a delay that grows by factor and is capped at maxDelayMs. Each attempt ends in one of four
 * ways: success returns at once, cancellation is rethrown, a stop reason returns the last failure,
 * and otherwise the loop sleeps and tries again. retryWithDefaults fixes the parameters and logs
 * under TAG.
 */
package com.dratanex.care.repo.util

import logging.AppLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

private const val TAG: String = "RTCXRepositoryImpl"

/**
 * 通用指数退避重试（suspend 版）。
 *
 * - 成功：立即返回
 * - 失败：若 [shouldRetry] 返回 true 且仍有剩余次数，则 delay 后以指数退避重试
 * - 协程取消：永不重试，直接传播 CancellationException
 * - [tag] 不为空时在每次重试前打印日志
 */
public suspend fun <T> retryWithBackoff(
    maxAttempts: Int,
    initialDelayMs: Long,
    factor: Double,
    maxDelayMs: Long,
    shouldRetry: (Throwable) -> Boolean,
    tag: String?,
    block: suspend (attempt: Int) -> Result<T>,
): Result<T> {
    require(maxAttempts >= 1) { "maxAttempts must be >= 1" }
    var delay = initialDelayMs
    // attempt 从 0 开始，maxAttempts = 首次 + 重试次数
    var last: Result<T> = Result.failure(IllegalStateException("retryWithBackoff not executed"))

    for (attempt in 0 until maxAttempts) {
        // block 抛出的异常与其返回的失败结果一样视为失败
        last = runCatching { block(attempt) }.getOrElse { Result.failure(it) }
        last.onSuccess {
            if (tag != null && attempt > 0) {
                AppLogger.debug(tag,"retry stopped: success at attempt #${attempt + 1}/$maxAttempts")
            }
            return last
        }

        val cause = last.exceptionOrNull()

        // 协程取消：永不重试，传播 CancellationException
        if (cause is CancellationException) {
            if (tag != null) {
                AppLogger.debug(tag,"retry stopped: coroutine cancelled at attempt #${attempt + 1}/$maxAttempts")
            }
            throw cause
        }

        // 非协程取消：按 shouldRetry / 剩余次数决定是否重试
        val stopReason = when {
            cause == null -> "no exception captured (unexpected)"
            !shouldRetry(cause) -> "non-retryable cause: $cause"
            // attempt counts from 0, so with maxAttempts 3 the last try is attempt 2, and no delay
            // follows it.
            attempt == maxAttempts - 1 -> "max attempts reached ($maxAttempts), last cause=$cause"
            else -> null
        }

        if (stopReason != null) {
            if (tag != null) {
                AppLogger.debug(tag,"retry stopped: $stopReason")
            }
            return last
        }

        if (tag != null) {
            // The denominator counts retries only, so with 3 attempts the logs read #1/2 and #2/2.
            AppLogger.info(tag,"retry #${attempt + 1}/${maxAttempts - 1} after ${delay}ms, cause=$cause")
        }
        delay(delay)
        // The new delay is worked out after sleeping, so initialDelayMs itself is never capped;
        // with the defaults the sleeps are 6000 ms then 9000 ms, and the next values would be
        // 13500 and then 20000 (20250 capped).
        delay = minOf((delay * factor).toLong(), maxDelayMs)
    }
    return last
}

/**
 * 默认重试策略：最多 3 次（首次 + 2 次重试），初始延迟 6 秒，指数因子 1.5，最大 20 秒。
 * shouldRetry 始终返回 false。
 */
public suspend fun <T> retryWithDefaults(block: suspend (attempt: Int) -> Result<T>): Result<T> =
    retryWithBackoff(3, 6_000L, 1.5, 20_000L, { false }, TAG, block)
