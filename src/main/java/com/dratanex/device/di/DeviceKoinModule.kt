package com.dratanex.device.di

import com.dratanex.device.mqtt.MqttDeviceSessionRepository
import com.dratanex.device.mqtt.core.MqttAppManager
import org.koin.dsl.module

/** The device layer's Koin singles (DeviceModule's @Single providers), in plain Koin DSL. */
val deviceModule = module {
    single { MqttAppManager.getInstance() }
    single { MqttDeviceSessionRepository(get()) }
}
