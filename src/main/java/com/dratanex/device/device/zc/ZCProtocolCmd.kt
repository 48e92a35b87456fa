/*
 * Command codes for the ZC protocol. Codes repeat across entries (0x01, 0x03, 0x04, 0x05), so a
 * received code byte cannot be mapped back to a single entry on its own.
 */
package com.dratanex.device.device.zc

import protocol.ProtocolCmd

enum class ZCProtocolCmd(override val cmd: UByte) : ProtocolCmd {
        GetDeviceInfo(0x01u),
        GetSN(0x05u),
        GetWifiList(0x04u),
        PostWifi(0x07u),
        NotifyWifiConnectSuc(0x05u),
        GetRtcxLicenseSignature(0x03u),
        PostRtcxLicense(0x08u),
        ScreenLight(0x01u),
        ScreenOffTime(0x02u),
        ResetFactory(0x03u),
        ChargerMode(0x04u),
        ScreenSaver(0x05u),
        TimeSetting(0x06u),
        DeviceInfo(0x01u),
        WriteUserId(0x0Du),
        GetRandom(0xFFu)
        ;

        /**
         * Shows the name next to the code so that entries sharing a code can be told apart in
         * logs.
         */
        override fun toString(): String {
                return "${name}($cmd)"
        }
}
