package com.dratanex.device.usb

import android.hardware.usb.UsbDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Log
import kotlin.time.Duration

class USBDeviceManager : UsbDeviceConnector {

    /**
     * Connects to a single USB device, giving up after [timeout].
     */
    override suspend fun connect(device: UsbDevice, timeout: Duration): Result<Unit> = connectWithTimeout(device, timeout)

    /**
     * Detects the chip channel of the attached USB devices and connects over it.
     * For standard USB the device is picked by [deviceUniqueCode] (serial number or device id),
     * and the receive loop is started once the connection succeeds.
     */
    suspend fun connectViaAutoDetect(deviceUniqueCode: String): Result<Unit> = withContext(Dispatchers.IO) {
        Log.d("USBDeviceManager", "connectViaAutoDetect: uniqueCode=$deviceUniqueCode")

        // Returns success without checking that the open connection belongs to deviceUniqueCode,
        // so a second call never switches devices.
        if (hasActiveConnection()) {
            Log.d("USBDeviceManager", "connectViaAutoDetect: already connected, channel=$currentChannel")
            return@withContext Result.success(Unit)
        }

        val detectedChipType = detectChipChannel(null)
        if (detectedChipType == null) {
            val connectedCount = currentDevices.size
            // Zero devices and unsupported devices give different messages.
            val errorMessage = if (connectedCount == 0) {
                "未检测到 USB 设备"
            } else {
                "已连接的 $connectedCount 个 USB 设备均不在支持列表中"
            }
            return@withContext Result.failure(Exception(errorMessage))
        }

        // Identify which device to connect
        val allDevices = currentDevices
        // This can be null when no attached device is supported.
        val supportedDevice = allDevices.values.firstOrNull { isSupportedDevice(it) }

        Log.d("USBDeviceManager", "connectViaAutoDetect: detected chip=$detectedChipType")

        when (detectedChipType) {
            ChipChannel.WCH -> {
                val openResult = sendCommand(1000, 2)
                if (openResult.isSuccess) {
                    Result.success(Unit)
                } else {
                    Result.failure(openResult.exceptionOrNull() ?: Exception("WCH open failed"))
                }
            }

            ChipChannel.MIDI -> {
                connectViaMidi(supportedDevice)
            }

            // Standard USB: pick the matching device, connect, then start receiving
            ChipChannel.STANDARD_USB -> {
                val device = resolveUsbDevice(allDevices, deviceUniqueCode)
                    ?: return@withContext Result.failure(
                        Exception("未找到匹配的 USB 设备, uniqueCode=$deviceUniqueCode")
                    )
                val result = connect(device)
                // The receive loop starts only after a successful connect.
                if (result.isSuccess) {
                    startDataReceiveLoop()
                }
                result
            }
        }
    }

    /**
     * Picks the supported device to connect to: the already connected one if it is still present,
     * else one whose serial number or device id equals [uniqueCode], else the only candidate.
     */
    private fun resolveUsbDevice(devices: Map<String, UsbDevice>, uniqueCode: String): UsbDevice? {
        val candidates = devices.values.filter { isSupportedDevice(it) }
        if (candidates.isEmpty()) {
            Log.d("USBDeviceManager", "resolveUsbDevice: no supported device name found among ${devices.size} devices")
            return null
        }

        val current = connectedDevice
        // The connected device is reused only if it is still attached and supported, so an
        // unplugged device is not returned.
        if (current != null && isConnected() && candidates.any { it.deviceName == current.deviceName }) {
            Log.d("USBDeviceManager", "resolveUsbDevice: reusing connected device=${current.productName}")
            return current
        }

        if (uniqueCode.isNotEmpty()) {
            val bySerial = candidates.firstOrNull { device ->
                // Reading the serial number needs permission
                try {
                    // Without permission, serialNumber throws SecurityException; treating that as
                    // a non-match lets the search fall through to the device id.
                    device.serialNumber == uniqueCode
                } catch (e: SecurityException) {
                    false
                }
            }
            if (bySerial != null) {
                Log.d("USBDeviceManager", "resolveUsbDevice: matched by serialNumber=$uniqueCode")
                return bySerial
            }

            // The code is tried as a serial number before a device id, so a numeric serial that
            // matches wins over an id match. A code that isn't numeric skips the id lookup.
            val deviceId = uniqueCode.toIntOrNull()
            if (deviceId != null) {
                val byId = candidates.firstOrNull { it.deviceId == deviceId }
                if (byId != null) {
                    Log.d("USBDeviceManager", "resolveUsbDevice: matched by deviceId=$deviceId")
                    return byId
                }
            }
        }

        // With several candidates and no match, this returns null instead of guessing. An empty
        // uniqueCode therefore only succeeds when one device is attached.
        return if (candidates.size == 1) {
            val only = candidates.first()
            Log.d("USBDeviceManager", "resolveUsbDevice: single candidate, using ${only.productName}")
            only
        } else {
            Log.d("USBDeviceManager", "resolveUsbDevice: no matching device among ${candidates.size} candidates")
            null
        }
    }

}
