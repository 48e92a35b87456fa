package com.dratanex.care.repo.device.datasource

import com.dratanex.common.ext.asyncCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitAll

internal class RefreshAllDevicePropertiesBlock(
    private val iotIds: Set<String>,
    private val source: RTCXDevicePropertiesDataSource
) {

    /**
     * Starts one job per iotId and waits for all; an empty set returns an empty list, one result per
     * id otherwise.
     */
    suspend fun refreshAll(scope: CoroutineScope): List<Any?> {
        return iotIds.map { iotId ->
            scope.asyncCoroutine {
                val deviceId = source.iotToDeviceId(iotId)
                // An id with no mapped device id is skipped; its job finishes without refreshing.
                if (deviceId != null) {
                    // Status and properties are refreshed in parallel within this device's scope
                    awaitAll(
                        asyncCoroutine {
                            source.refreshDeviceStatus(deviceId)
                        },
                        asyncCoroutine {
                            source.refreshDeviceProperties(deviceId)
                        }
                    )
                }
            }
        }.awaitAll()
    }
}
