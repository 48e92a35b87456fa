package com.dratanex.care.repo.device.datasource

/** Outcome of a device (un)subscription that RTXCDeviceConnectManager reports to its listeners. */
enum class SubscriptionEvent {
    SUBSCRIBED,
    SUBSCRIPTION_FAILED,
    UNSUBSCRIBED,
    UNSUBSCRIPTION_FAILED,
}
