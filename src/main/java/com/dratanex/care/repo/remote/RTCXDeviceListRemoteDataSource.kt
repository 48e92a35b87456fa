/*
 * Implements PageLoader for the device list. It sends one SDK list request per page and suspends
 * until DeviceListCallback resumes with that page's devices and a has-next-page flag, or with a
 * failure.
 */
package com.dratanex.care.repo.remote

import com.ixleto.iot.appsdk.libuserdevicemgr.UserDeviceMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceListReq
import com.dratanex.care.domain.repo.PageLoader
import com.dratanex.care.repo.di.RepoSessionScope
import kotlinx.coroutines.suspendCancellableCoroutine
import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped

/**
 * 设备列表远程数据源
 */
@Scope(RepoSessionScope::class)
@Scoped
class RTCXDeviceListRemoteDataSource : PageLoader<DeviceInfo> {
    /**
     * pageNo and pageSize go straight into the request. The next-page flag is computed later from
     * the total, pageSize and pageNo that come back in the response.
     */
    override suspend fun loadPage(
        pageNo: Int,
        pageSize: Int
    ): Result<Pair<List<DeviceInfo>, Boolean>> {
        return suspendCancellableCoroutine { continuation ->
            val request = DeviceListReq(pageNo, pageSize, null)
            UserDeviceMgr.getDeviceList(
                request,
                DeviceListCallback(continuation)
            )
        }
    }
}
