package com.dratanex.care.domain.repo

import app.device.product.PowerBankModel
import com.dratanex.care.domain.channel.ble.BleProtocolConnection
import deviceinfo.DeviceInfo2
import kotlin.time.Duration
import kotlinx.coroutines.flow.StateFlow

/**
 * 设备通道仓库接口
 */
interface BleSessionRepository {
    // region 设备会话管理

    /**
     * 创建设备会话
     *
     * @param deviceId 设备ID
     * @param model 设备型号
     * @return 蓝牙连接对象
     */
    fun createDeviceSession(deviceId: String, model: PowerBankModel): BleProtocolConnection

    /**
     * stopScan takes a ScanListener too, so callers keep the same listener reference to stop this
     * scan.
     */
    fun startScan(timeout: Duration, listener: ScanListener)

    /**
     * 停止扫描
     */
    fun stopScan(listener: ScanListener)

    /**
     * 获取蓝牙可用状态Flow
     * @return 蓝牙可用状态Flow
     */
    val bluetoothEnabledFlow: StateFlow<Boolean>

    /**
     * 获取设备会话
     *
     * @param deviceId 设备ID
     * @return 设备会话
     */
    fun getDeviceSession(deviceId: String): BleProtocolConnection?

    /**
     * 释放设备和会话
     *
     * @param deviceId 设备ID
     */
    fun releaseDevice(deviceId: String)

    /**
     * Takes the whole device list at once.
     */
    fun checkDeviceReleased(devices: List<DeviceInfo2>)
    // endregion 设备会话管理
}
