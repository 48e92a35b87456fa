package com.dratanex.device.usb

import android.app.PendingIntent
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.os.Build
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.AppLogger

private suspend fun USBDeviceManager.requestPermissionAndWait(device: UsbDevice): Boolean {
    return suspendCancellableCoroutine { continuation ->
        pendingContinuation = continuation
        continuation.invokeOnCancellation { pendingContinuation = null }

        val manager = usbManager ?: return@suspendCancellableCoroutine
        val ctx = context ?: return@suspendCancellableCoroutine

        val permissionIntent = Intent("com.dratanex.device.USB_PERMISSION").apply { setPackage(ctx.packageName) }
        val pendingIntent = PendingIntent.getBroadcast(
            ctx,
            0,
            permissionIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE
                else 0,
        )
        manager.requestPermission(device, pendingIntent)
        AppLogger.ble("requestPermission: requesting for device=", device.productName, "USBDeviceManager")
    }
}
