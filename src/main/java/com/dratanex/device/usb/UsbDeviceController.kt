package com.dratanex.device.usb

import android.hardware.usb.UsbDevice
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * USB device communication control interface.
 */
interface UsbDeviceController {
    /**
     * Delegates to connectWithTimeout with a 30-second limit, so only that method needs to handle
     * the timeout.
     */
    suspend fun connect(device: UsbDevice): Boolean = connectWithTimeout(device,30.seconds)

    /**
     * Disconnects the current USB device.
     */
    fun close()

    /**
     * Sends raw data given as a string.
     */
    fun sendRaw(data: String)

    /**
     * Sends a command.
     */
    suspend fun sendCommand(command: Int, argument: Int)

    /**
     * Sends text data.
     */
    fun sendText(text: String)

    /**
     * Checks whether a connection is currently established.
     */
    fun isConnected(): Boolean

    /**
     * Checks whether USB is available.
     */
    fun isAvailable(): Boolean

    /**
     * Returns all discovered USB devices.
     */
    fun getDevices(): Map<String, UsbDevice>

    fun addKnownDevice(identity: USBDeviceIdentity)

    /**
     * Reads a device property.
     */
    fun queryProperty(key: String): String?

    fun reset()

    suspend fun connectWithTimeout(device: UsbDevice, timeout: Duration): Boolean

    /**
     * SharedFlows keep no current value, so a late collector misses earlier items.
     */
    val dataFlow: SharedFlow<Any?>
    val eventFlow: SharedFlow<Any?>
    /**
     * StateFlows always hold the latest value and skip re-emitting an equal one.
     */
    val statusFlow: StateFlow<Any?>
    val errorFlow: StateFlow<Any?>
    val connectionState: StateFlow<Any?>
}
