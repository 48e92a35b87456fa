/*
 * Names the three states of the WCH transport link: closed, opening, opened.
 */
package com.dratanex.device.usb

/** WCH 传输连接状态。 */
enum class WchConnectionState {
        CLOSED,
        OPENING,
        OPENED
}
