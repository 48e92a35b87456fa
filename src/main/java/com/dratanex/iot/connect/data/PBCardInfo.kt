/*
 * Describes one device card by overriding every DeviceItem property and passing the same values to
 * the DeviceItem constructor, adding only an isCharging flag.
 */
package com.dratanex.iot.connect.data

import com.dratanex.care.domain.model.BaseBean
import com.dratanex.care.domain.model.BleDeviceConnectState
import com.dratanex.care.domain.model.HomeDevice
import deviceinfo.DeviceInfo2
import devicecard.DeviceItem

/**
 * Only homeDevice has no default and must always be given; otherwise the defaults describe a
 * disconnected Bluetooth device with a null battery level and not charging.
 */
data class PBCardInfo(
    override val deviceId: String = "",
    override val deviceName: String = "",
    override val imageUrl: String = "",
    override val connectionType: ConnectionType = ConnectionType.BLUETOOTH,
    override val connectionState: BleDeviceConnectState = BleDeviceConnectState.Disconnected,
    override val batteryLevel: Int? = null,
    override val homeDevice: HomeDevice<out DeviceInfo2>,
    val isCharging: Boolean = false
) : DeviceItem(
    deviceId = deviceId,
    deviceName = deviceName,
    imageUrl = imageUrl,
    connectionType = connectionType,
    connectionState = connectionState,
    batteryLevel = batteryLevel,
    homeDevice = homeDevice
), BaseBean
