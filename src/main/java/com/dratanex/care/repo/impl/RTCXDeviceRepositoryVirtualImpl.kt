package com.dratanex.care.repo.impl

import com.dratanex.care.domain.repo.DeviceFilter
import com.dratanex.care.repo.di.RepoSessionScope
import device.info.DeviceInfo2
import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped

/**
 * The device filter of a session without a cloud account (tourist): no SDK lookup, the devices
 * are handed back as given.
 */
@Scope(RepoSessionScope::class)
@Scoped
class RTCXDeviceRepositoryVirtualImpl : DeviceFilter {
    override suspend fun getDevices(devices: List<DeviceInfo2>): Result<List<DeviceInfo2>> = Result.success(devices)
}
