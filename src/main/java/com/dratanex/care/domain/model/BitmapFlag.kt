/*
 * One named flag bit, with a display label and a severity level string.
 */
package com.dratanex.care.domain.model

data class BitmapFlag(
    val bit: Int,          // 位号
    val name: String,      // 标志名
    val label: String,     // 显示文案
    val level: String      // 级别: "info" | "warning" | "critical"
) : BaseBean {
    /**
     * Allowed level values; level is a plain String, so nothing enforces them.
     */
    companion object {
        const val LEVEL_INFO = "info"
        const val LEVEL_WARNING = "warning"
        const val LEVEL_CRITICAL = "critical"
    }
}
