package com.dratanex.device.usb

/**
 * USB 연결 상태
 */
enum class USBConnectionState(val code: Int) {
    /**
     * Each state carries an explicit code, so reordering entries leaves codes unchanged.
     */
    DISCONNECTED(0),
    CONNECTING(1),
    CONNECTED(2),
}
