/*
 * Passes the USB manager's stored device serial into its own resume-time check.
 */
package com.dratanex.iot.connect.ui.dev.bind

internal suspend fun ScanDeviceActivity.loadUsbDiscoverySerial() {
    usbDeviceManager.checkAndAuthenticateOnResume(usbDeviceManager.deviceSerial)
}
