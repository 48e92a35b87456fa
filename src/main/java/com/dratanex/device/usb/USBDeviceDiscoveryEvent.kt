package com.dratanex.device.usb

import com.dratanex.care.domain.model.BaseBean

/**
 * Higher-level USB device discovery events.
 *
 * Distinct from [USBDeviceEvent], which represents raw USB attach/detach signals.
 */
sealed class USBDeviceDiscoveryEvent {
    /**
     * Device finished authentication
     */
    data class Authenticated(
        val productName: String,
        val devicePath: String,
        val serialNumber: String? = null,
        val productInternalCode: String? = null
    ) : USBDeviceDiscoveryEvent(), BaseBean

    /**
     * Device connection failed, with a reason.
     */
    data class ConnectionFailed(
        val productName: String,
        val reason: String
    ) : USBDeviceDiscoveryEvent(), BaseBean

    /**
     * Device disconnected
     */
    data object DeviceDetached : USBDeviceDiscoveryEvent()

    /**
     * Device was detected but authentication failed, with a reason.
     */
    data class AuthenticationFailed(
        val productName: String,
        val reason: String
    ) : USBDeviceDiscoveryEvent(), BaseBean
}
