/*
 * Declares two theme keys, COLLABORATION and STANDARD, with no further data.
 */
package com.dratanex.iot.connect.ui.dev.theme

enum class PB610ThemeKey {
    COLLABORATION,
    STANDARD
}
