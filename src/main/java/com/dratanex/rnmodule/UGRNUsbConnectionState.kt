/*
 * USB link states, each carrying an integer code from 0 to 2.
 */
package com.dratanex.rnmodule

/**
 * USB 连接状态
 */
enum class UGRNUsbConnectionState(val code: Int) {
    DISCONNECTED(0),
    CONNECTING(1),
    CONNECTED(2)
}
