package com.dratanex.care.repo.impl

import com.dratanex.care.domain.repo.DeviceFilter
import com.dratanex.care.repo.di.RepoSessionScope
import com.dratanex.care.repo.remote.RTCXDeviceDetailRemoteDataSource
import device.info.DeviceInfo2
import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped

/**
 * The account's cloud (RTCX) devices with their details from the IoT SDK: the devices the
 * device cloud lists are looked up in the SDK, which answers with the ones it knows.
 */
@Scope(RepoSessionScope::class)
@Scoped
class RTCXDeviceRepositoryImpl(
    private val detailDataSource: RTCXDeviceDetailRemoteDataSource,
) : DeviceFilter {
    override suspend fun getDevices(devices: List<DeviceInfo2>): Result<List<DeviceInfo2>> =
        detailDataSource.getDeviceDetail(devices)
}
