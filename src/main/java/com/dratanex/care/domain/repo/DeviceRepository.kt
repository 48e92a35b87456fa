package com.dratanex.care.domain.repo

import com.dratanex.care.domain.model.extra.impl.DeviceExtra
import deviceinfo.DeviceInfo2
import kotlinx.coroutines.flow.StateFlow
import device.info.DeviceInfo2 as RtcxDeviceInfo2

/**
 * 设备数据仓库接口
 * 定义设备数据的核心操作：
 * - 设备列表获取
 * - 本地设备绑定
 * - 网络设备同步
 */
interface DeviceRepository : IRefreshingRepository {
    // ========== 设备列表操作 ==========

    val deviceListFlow: StateFlow<List<DeviceInfo2>>

    /**
     * 获取设备列表
     */
    suspend fun getDeviceList(): List<DeviceInfo2>

    // ========== 本地设备绑定 ==========

    /**
     * 本地设备绑定
     *
     * @return 绑定结果
     */
    suspend fun bindLocalDevice(
        sn: String,
        deviceName: String,
        productSerialNo: String,
        deviceType: String,
        image: String,
    ): Result<Unit>

    /**
     * The bind, unbind and update calls take the whole DeviceInfo2 and complete with a Result of
     * Unit.
     */
    suspend fun bindLocalBleDevice(device: DeviceInfo2): Result<Unit>

    suspend fun unbindDevice(device: DeviceInfo2): Result<Unit>

    suspend fun updateDeviceExtra(device: DeviceInfo2, deviceExtra: DeviceExtra): Result<Unit>

    suspend fun updateDeviceName(device: DeviceInfo2, name: String): Result<Unit>

    /**
     * sn and productSerialNo travel as a pair; findDeviceByMac and findDeviceBySN take a single
     * value each.
     */
    suspend fun findDeviceByIdentity(sn: String, productSerialNo: String): DeviceInfo2?

    suspend fun findDeviceByMac(mac: String): DeviceInfo2?

    suspend fun findDeviceBySN(sn: String): DeviceInfo2?

    /**
     * Completes with a Result of Boolean rather than Unit. isClearLocalData is passed alongside
     * the device identifiers.
     */
    suspend fun resetDeviceFactory(
        isClearLocalData: Boolean,
        productSerialNo: String,
        sn: String,
        devicetype: String,
        subDeviceType: String,
    ): Result<Boolean>

    /**
     * Completes with plain Unit, so no Result carries the outcome, unlike the bind and update
     * calls.
     */
    suspend fun syncDeviceImages(imageMap: Map<String, String>)

    // ========== 网络设备同步 ==========

    /**
     * 获取网络设备列表
     *
     * @param waitRtcx 为 false 时立即用云端列表更新本地
     * @return 设备同步结果
     */
    suspend fun fetchRemoteDevices(waitRtcx: Boolean): Result<RemoteDevicesResult>

    /**
     * The map is keyed by iotId, and the call completes with plain Unit rather than a Result.
     */
    suspend fun enrichAndUpdateDevices(rtcxDeviceMap: Map<String, RtcxDeviceInfo2>)

}
