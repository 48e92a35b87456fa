/*
 * Passes each subscription change for an iotId to the data source's onSubscriptionChanged.
 */
package com.dratanex.care.repo.device.datasource

internal class SubscriptionChangedReference(
    private val source: RTCXDevicePropertiesDataSource
) : (String, SubscriptionEvent) -> Unit {

    override operator fun invoke(iotId: String, event: SubscriptionEvent) {
        source.onSubscriptionChanged(iotId, event)
    }
}
