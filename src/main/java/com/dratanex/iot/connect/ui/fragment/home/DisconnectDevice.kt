package com.dratanex.iot.connect.ui.fragment.home

import deviceinfo.DeviceInfo2
import com.dratanex.care.domain.model.HomeDevice
import com.dratanex.commonui.utils.Permission
import com.dratanex.commonui.utils.PermissionRequester
import com.dratanex.permission.PermissionResult
import kotlinx.coroutines.m0_2
import kotlinx.coroutines.withContext

/**
 * Disconnects [device]. A USB device is disconnected directly; a BLE device needs the
 * permissions first, is marked as manually disconnected and then disconnected off the main thread.
 */
suspend fun DevicesFragment.disconnectDevice(device: HomeDevice<out DeviceInfo2>) {
    if (device is HomeDevice.USBPBDevice) {
        getDevicesViewModel().disconnectUsbDevice()
    } else {
        val permissionResult = PermissionRequester.requestPermissions(
            this,
            Permission.BLUETOOTH,
            Permission.LOCATION
        )
        // Any result other than Granted ends here, so the device is neither marked nor
        // disconnected.
        if (permissionResult !is PermissionResult.Granted) {
            return
        }
        // The mark is set only after permissions are granted, and always before the disconnect
        // call starts.
        getDevicesViewModel().markDeviceManuallyDisconnected(device.device.deviceId)
        withContext(m0_2.a) {
            getDevicesViewModel().disconnectBleDev(device.device)
        }
    }
}
