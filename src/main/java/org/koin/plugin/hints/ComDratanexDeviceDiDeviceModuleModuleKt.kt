/*
 * Three annotated functions tie DeviceModule's default configuration and its provideMqttAppManager
 * and provideUSBDeviceManager definitions to their types through parameters, and each one throws
 * IllegalStateException if it is ever called.
 */
@file:JvmName("ComDratanexDeviceDiDeviceModuleModuleKt")

package org.koin.plugin.hints

import com.dratanex.device.di.DeviceModule
import com.dratanex.device.mqtt.core.MqttAppManager
import com.dratanex.device.usb.UsbDeviceController
import kotlin.c_2

@c_2
fun configuration_default(contributed: DeviceModule) {
    throw IllegalStateException("Stub!")
}

@c_2
fun moduledef_com_dratanex_device_di_DeviceModule__provideMqttAppManager(contributed: MqttAppManager) {
    throw IllegalStateException("Stub!")
}

/**
 * The name says provideUSBDeviceManager, but the recorded type is UsbDeviceController, so the
 * parameter type is what to match.
 */
@c_2
fun moduledef_com_dratanex_device_di_DeviceModule__provideUSBDeviceManager(contributed: UsbDeviceController) {
    throw IllegalStateException("Stub!")
}
