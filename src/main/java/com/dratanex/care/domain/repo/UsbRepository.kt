/*
 * USB access for setup: request permission, disconnect, and watch a nullable device flow.
 */
package com.dratanex.care.domain.repo

import kotlinx.coroutines.flow.StateFlow

interface UsbRepository : DisposableRepository {

    fun disconnectUsb()

    fun requestUsbPermission()

    val usbDeviceFlow: StateFlow<NewUsbDeviceInfo?>
}
