/*
 * An empty function records MqttDeviceSessionRepository under the single kind of the DeviceModule
 * scan rather than the RepositoryModule scan.
 */
@file:JvmName("ComDratanexDeviceMqttMqttDeviceSessionRepositoryComponentscan_com_dratanex_device_di_DeviceModule_singleKt")

package org.koin.plugin.hints

import com.dratanex.device.mqtt.MqttDeviceSessionRepository
import kotlin.c_2

@c_2
fun componentscan_com_dratanex_device_di_DeviceModule_single(contributed: MqttDeviceSessionRepository) {}
