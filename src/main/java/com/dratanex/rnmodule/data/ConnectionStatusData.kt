package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

/**
 * 连接状态返回数据
 */
data class ConnectionStatusData(
    /** BLE (Bluetooth Low Energy) 连接状态 */
    val bleConnectState: BluetoothConnectionState = BluetoothConnectionState.DISCONNECTED,
    /** BT 连接状态 */
    val btConnectState: BluetoothConnectionState = BluetoothConnectionState.DISCONNECTED
) : BaseBean
