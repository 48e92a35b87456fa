package com.dratanex.rnmodule.data

import android.os.Parcelable
import com.dratanex.care.domain.enum_.RTCXDeviceStatus
import com.dratanex.care.domain.model.BaseBean
import kotlinx.parcelize.Parcelize

/**
 * RN 设备初始化信息
 */
@Parcelize
data class DeviceInitInfoData(
    val productName: String = "",
    val deviceUniqueCode: String? = null,
    val productSerialNo: String? = null,
    val deviceMac: String? = null,
    val boxInfo: BoxInfo? = null,
    val bleConnectState: BluetoothConnectionState = BluetoothConnectionState.DISCONNECTED,
    val btConnectState: BluetoothConnectionState = BluetoothConnectionState.DISCONNECTED,
    val rtcxConnectState: RTCXDeviceStatus = RTCXDeviceStatus.OFFLINE,
    val deviceCustomName: String? = null,
    val deviceType: String? = null,
    val productImageUrl: String? = null,
    val extra: ExtraParams? = null,
    val deviceId: String? = null,
) : Parcelable, BaseBean
