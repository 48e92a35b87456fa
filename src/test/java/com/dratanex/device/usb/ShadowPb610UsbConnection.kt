package com.dratanex.device.usb

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Robolectric's own UsbDeviceConnection shadow writes every bulk transfer, IN or OUT, into one
 * pipe. This one carries the transfers by endpoint direction to the PB610 stand-in: OUT bytes
 * go to the device, IN reads take its next reply packet (0 bytes when it has none).
 */
@Implements(UsbDeviceConnection::class)
class ShadowPb610UsbConnection {
    @Implementation
    fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, length: Int, timeout: Int): Int =
        bulkTransfer(endpoint, buffer, 0, length, timeout)

    @Implementation
    fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, offset: Int, length: Int, timeout: Int): Int {
        val pb = device ?: return -1
        if (endpoint.direction == UsbConstants.USB_DIR_OUT) {
            pb.write(buffer.copyOfRange(offset, offset + length))
            return length
        }
        val packet = pb.read() ?: return 0
        val n = minOf(length, packet.size)
        packet.copyInto(buffer, offset, 0, n)
        return n
    }

    @Implementation
    fun controlTransfer(requestType: Int, request: Int, value: Int, index: Int, buffer: ByteArray?, length: Int, timeout: Int): Int = -1

    @Implementation
    fun claimInterface(intf: UsbInterface, force: Boolean): Boolean = true

    @Implementation
    fun releaseInterface(intf: UsbInterface): Boolean = true

    @Implementation
    fun getSerial(): String? = device?.serialNumber

    @Implementation
    fun close() {}

    companion object {
        /** The device on the other end of every connection the test opens. */
        @JvmStatic var device: Pb610UsbPowerBank? = null
    }
}
