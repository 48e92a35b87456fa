/*
 * Server kinds that connect accepts; connectDeviceProtocol passes DeviceProtocol.
 */
package com.dratanex.care.domain.channel.ble

enum class BleServerKind {
    PassThrough,
    DeviceProtocol,
}
