/*
 * Runs the status, property and firmware-version refreshes for one device at the same time in the
 * given scope.
 */
package com.dratanex.care.repo.device.datasource

import deviceinfo.DeviceInfo2
import com.dratanex.common.ext.asyncCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitAll

/**
 * awaitAll returns the three results in this order and throws as soon as any refresh fails.
 */
suspend fun RTCXDevicePropertiesDataSource.refreshDeviceAll(scope: CoroutineScope, device: DeviceInfo2) =
    awaitAll(
        scope.asyncCoroutine {
            refreshDeviceStatus(device.deviceId)
        },
        scope.asyncCoroutine {
            refreshDeviceProperties(device.deviceId)
        },
        scope.asyncCoroutine {
            checkFirmwareVersion(device.deviceId)
        }
    )
