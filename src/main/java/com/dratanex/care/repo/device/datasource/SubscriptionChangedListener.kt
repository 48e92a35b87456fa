/*
 * Forwards each subscription change for an id straight to the owning data source's
 * onSubscriptionChanged.
 */
package com.dratanex.care.repo.device.datasource

internal class SubscriptionChangedListener(
    private val owner: RTCXDevicePropertiesDataSource
) : (String, SubscriptionEvent) -> Unit {
    override fun invoke(id: String, event: SubscriptionEvent) {
        owner.onSubscriptionChanged(id, event)
    }
}
