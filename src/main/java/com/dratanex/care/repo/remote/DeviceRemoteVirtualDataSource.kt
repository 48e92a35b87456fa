/*
 * Implements CloudDeviceService without any network access or input checks. Every method returns
 * success at once: reset and unbind report true, rename reports Unit, and the device list is
 * always empty.
 */
package com.dratanex.care.repo.remote

import app.device.cloud.CloudDeviceService
import deviceinfo.DeviceInfo2
import com.dratanex.care.domain.enum_.CloudDevice
import com.dratanex.care.repo.di.RepoSessionScope
import device.info.DeviceUnbindRequest
import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped

@Scoped
@Scope(RepoSessionScope::class)
class DeviceRemoteVirtualDataSource : CloudDeviceService {

    override suspend fun resetFactoryCharger(params: Map<String, Any>): Result<Boolean> {
        return Result.success(true)
    }

    override suspend fun fetchDeviceList(): Result<List<CloudDevice>> {
        return Result.success(emptyList())
    }


    /**
     * Any DeviceUnbindRequest is accepted, including types that the remote source rejects.
     */
    override suspend fun unbindDevice(body: DeviceUnbindRequest): Result<Boolean> {
        return Result.success(true)
    }

    override suspend fun updateDeviceName(
        device: DeviceInfo2,
        newDeviceName: String
    ): Result<Unit> {
        return Result.success(Unit)
    }
}
