/*
 * Declares five temperature levels, ordered from LOW_WARNING up to HIGH_WARNING.
 */
package com.dratanex.iot.connect.ui.dev.theme

enum class PB610TemperatureLevel {
    LOW_WARNING,
    LOW_OPERATION,
    OPTIMAL,
    COOLING,
    HIGH_WARNING
}
