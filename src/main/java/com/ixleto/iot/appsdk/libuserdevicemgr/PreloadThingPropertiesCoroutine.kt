/*
 * Preloads a device's thing properties through CacheDataPreload, but skips devices that are not
 * active.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo

internal class PreloadThingPropertiesCoroutine(
    private val info: DeviceInfo
) {
    suspend operator fun invoke(): Map<*, *>? {
        // A device whose status equals NOT_ACTIVE's status gets null, and no preload call is made
        // for it.
        return if (info.status == DeviceStatus.NOT_ACTIVE.status) {
            null
        } else {
            CacheDataPreload.preloadThingProperties(info.iotId)
        }
    }
}
