/*
 * Two-value enum saying whether Bluetooth is enabled or not.
 */
package com.dratanex.rnmodule.data

enum class BlueToothState {
    BLUE_TOOTH_ENABLE,
    BLUE_TOOTH_UN_ENABLE
}
