/*
 * Lists the command codes, and toString prints each name with its numeric code.
 */
package com.dratanex.device.device.ipc

enum class IPCCmd(val cmd: UByte) {
    GetWifiList(0x05u),
    Bind(0x07u),
    PostWifi(0x17u);

    override fun toString(): String {
        return "$name($cmd)"
    }
}
