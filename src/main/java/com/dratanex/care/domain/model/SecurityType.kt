/*
 * Lists security modes; ordinal follows declaration order, OPEN first, WPA3 last.
 */
package com.dratanex.care.domain.model

enum class SecurityType {
    OPEN,
    WEP,
    WPA,
    WPA2,
    WPA3
}
