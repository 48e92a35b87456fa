package com.dratanex.care.repo.device.datasource

import com.dratanex.care.domain.model.BaseBean
import com.dratanex.device.mqtt.MqttDeviceSession
import kotlinx.coroutines.Job

/**
 * Device subscription info data class representing a device subscription.
 */
data class DeviceSubscriptionInfo(
    val session: MqttDeviceSession,
    val productKey: String,
    val deviceName: String,
    val deviceId: String = "",
    val eventJob: Job,
    val subscriptionTime: Long = 0L
) : BaseBean
