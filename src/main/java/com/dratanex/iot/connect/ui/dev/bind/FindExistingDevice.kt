/*
 * Looks up a stored device by the USB identity's serial number and product internal code, using
 * the device repository from Koin, and returns its result, possibly null.
 */
package com.dratanex.iot.connect.ui.dev.bind

import com.dratanex.care.domain.repo.DeviceRepository
import com.dratanex.device.usb.UsbDeviceIdentity
import deviceinfo.DeviceInfo2
import org.koin.core.context.GlobalContext

internal suspend fun findExistingDevice(deviceIdentity: UsbDeviceIdentity): DeviceInfo2? {
    val existingDevice = GlobalContext.get().get<DeviceRepository>()
        .findDeviceByIdentity(deviceIdentity.serialNumber, deviceIdentity.productInternalCode)
    return existingDevice
}
