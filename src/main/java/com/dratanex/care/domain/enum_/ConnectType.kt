/*
 * Maps each connection kind to its integer code: Bluetooth 1, Wi-Fi 2.
 */
package com.dratanex.care.domain.enum_

enum class ConnectType(val value: Int) {
    BLUETOOTH(1),
    WIFI(2)

}
