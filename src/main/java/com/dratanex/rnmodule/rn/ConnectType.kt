/*
 * Connection kinds for a device, each with a fixed integer code.
 */
package com.dratanex.rnmodule.rn

enum class ConnectType(val value: Int) {
    BLUETOOTH(1),
    WIFI(2)
}
