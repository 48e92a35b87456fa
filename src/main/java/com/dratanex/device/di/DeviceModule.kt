/*
 * Registers the device layer with Koin. It scans the package for annotated components and exposes
 * the shared MqttAppManager and a USB controller as singletons, which scanned classes can inject.
 */
package com.dratanex.device.di

import com.dratanex.device.mqtt.core.MqttAppManager
import com.dratanex.device.usb.USBDeviceManager
import com.dratanex.device.usb.UsbDeviceController
import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Configuration
import org.koin.core.annotation.Module
import org.koin.core.annotation.Single

@Module
@ComponentScan("com.dratanex.device")
@Configuration
class DeviceModule {
    @Single
    fun provideMqttAppManager(): MqttAppManager {
        // Koin caches this result, so every injection point receives the same manager.
        return MqttAppManager.getInstance()
    }

    @Single
    fun provideUSBDeviceManager(): UsbDeviceController {
        return USBDeviceManager.create()
    }

}
