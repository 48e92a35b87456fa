/*
 * Connection states carrying integer codes, decoded back from nullable integers.
 */
package com.dratanex.rnmodule.data

/**
 * 蓝牙连接状态
 */
enum class BluetoothConnectionState(val value: Int) {
    DISCONNECTED(0),
    CONNECTING(1),
    CONNECTED(2),
    FAILED(-1);

    companion object {
        fun fromInt(value: Int?): BluetoothConnectionState {
            // A null or unlisted code, such as 5, falls back to DISCONNECTED.
            return values().find { it.value == value } ?: DISCONNECTED
        }
    }
}
