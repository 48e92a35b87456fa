/*
 * Waits three seconds, then, under the device lock, forces an uncached property fetch unless the
 * device is invalidated or the scope is cancelled.
 */
package com.ixleto.iot.appsdk.libthing

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class PropertyRefreshJob (val device: CloudPanelDevice) {

    suspend fun refresh(scope: CoroutineScope) {
        delay(3000)
        synchronized(device.lock) {
            if (device.isInvalidated || !scope.isActive) return
            device.getProperties(null, true)
        }
    }
}
