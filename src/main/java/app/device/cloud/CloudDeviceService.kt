/*
 * Contract for cloud device calls: listing the account's devices, unbinding, factory reset and
 * renaming, each reporting its outcome as a Result.
 */
package app.device.cloud

import com.dratanex.care.domain.enum_.CloudDevice
import deviceinfo.DeviceInfo2
import device.info.DeviceUnbindRequest

interface CloudDeviceService {

    /**
     * 设备列表
     */
    suspend fun fetchDeviceList(): Result<List<CloudDevice>>

    /**
     * 解绑设备
     */
    suspend fun unbindDevice(body: DeviceUnbindRequest): Result<Boolean>

    /**
     * 重置出厂
     */
    suspend fun resetFactoryCharger(params: Map<String, Any>): Result<Boolean>

    suspend fun updateDeviceName(device: DeviceInfo2, newDeviceName: String): Result<Unit>
}
