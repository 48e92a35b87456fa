package com.dratanex.core

/**
 * Carries an error [code] plus a human-readable [message] when RN page loading fails.
 *
 * RN 页面加载失败时的错误信息：含错误码 [code] 与可读说明 [message]。
 */
data class RnPageLoadError(
    /** Error code. | 错误码。 */
    val code: String,
    /** Human-readable description. | 人类可读说明。 */
    val message: String,
)
