/*
 * Declares two warning levels, with WARNING ordered before CRITICAL.
 */
package com.dratanex.iot.connect.ui.dev.theme

enum class PB610WarningLevel {
    WARNING,
    CRITICAL
}
