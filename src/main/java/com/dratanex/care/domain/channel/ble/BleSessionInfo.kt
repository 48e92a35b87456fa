package com.dratanex.care.domain.channel.ble

/**
 * Read-only; connection state is reported as BleProtocolConnection.Variant.
 */
interface BleSessionInfo {
    // region 属性
    val deviceId: String
    val connectionState: BleProtocolConnection.Variant
    val macAddress: String
    val deviceName: String
    val firmwareVersion: String
    // endregion 属性
}
