package com.dratanex.device.usb

import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.l1_2
import kotlinx.coroutines.flow.m1_2
import kotlinx.coroutines.n_2
import kotlinx.coroutines.withContext

// Manages the USB link to the device, connecting over WCH, MIDI or standard USB.
class USBDeviceManager : UsbDeviceController {

    companion object {
        @Volatile
        private var instance: USBDeviceManager? = null

        fun getInstance(): USBDeviceManager {
            // The unlocked read is fast once an instance exists. The second check inside the lock
            // stops two threads that both saw null from each building a manager. @Volatile makes
            // the assigned instance visible to other threads.
            return instance ?: synchronized(this) {
                instance ?: USBDeviceManager().also { instance = it }
            }
        }
    }

    private var usbManager: UsbManager? = null
    private val _connectionState = MutableStateFlow<UsbConnectionState>(UsbConnectionState.Initial)
    private val _deviceState = MutableStateFlow<DeviceState>(DeviceState())
    /**
     * With no replay, frames emitted while nobody collects are dropped. The 128 extra slots let
     * tryEmit succeed while collectors lag, and emit suspends only when they are full.
     */
    private val _frameFlow = MutableSharedFlow<ProtocolFrame>(extraBufferCapacity = 128)
    // 连接通道类型
    private enum class ChipChannel {
        STANDARD_USB,
        WCH,
        MIDI
    }

    // 连接实例
    private var usbDevice: UsbDevice? = null

    @Volatile
    private var cachedSerialNo: String? = null
    private var connection: UsbDeviceConnection? = null
    private var deviceSerial2: String? = null
    override fun getConnectionState(): m1_2 {
        return connectionStateFlow
    }

    override val frameFlow: l1_2
        get() = _frameFlow

    override fun getDeviceState(): m1_2 {
        return deviceState
    }

    /**
     * Only MIDI and standard USB receive the device; the WCH path takes no argument.
     */
    private suspend fun connectViaChannel(channel: ChipChannel, device: UsbDevice) =
        when (channel) {
            ChipChannel.WCH -> connectViaWch()
            ChipChannel.MIDI -> connectViaMidi(device)
            ChipChannel.STANDARD_USB -> connect(device)
        }
    // 可暴露的状态流（公开只读接口）
    val connectionStateFlow: m1_2 = _connectionState
    /**
     * Property initializers run in declaration order, so this must stay below _deviceState, which
     * has to be initialized first.
     */
    private val deviceState: m1_2 = _deviceState
    private suspend fun connectViaMidi(device: UsbDevice) =
        withContext(Dispatchers.IO) {
            // A failed checkNotNull or check becomes a failed Result instead of a thrown
            // exception, so callers must inspect the returned Result.
            runCatching {
                val manager = checkNotNull(usbManager) { "usb manager not initialized" }
                check(manager.hasPermission(device)) { "no usb permission for midi device" }
                // Reached only when a manager is set and permission is granted; otherwise
                // usbDevice keeps its previous value.
                usbDevice = device
            }
        }

    class EndpointResult(
        val usbInterface: UsbInterface,
        val endpointIn: UsbEndpoint,
        val endpointOut: UsbEndpoint?,
        val isHidMode: Boolean
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is EndpointResult) return false

            if (usbInterface != other.usbInterface) return false
            if (endpointIn != other.endpointIn) return false
            if (endpointOut != other.endpointOut) return false
            if (isHidMode != other.isHidMode) return false

            return true
        }

        override fun hashCode(): Int {
            var result = usbInterface.hashCode()
            result = 31 * result + endpointIn.hashCode()
            // A null OUT endpoint adds 0, so the hash still depends on the other fields.
            result = 31 * result + (endpointOut?.hashCode() ?: 0)
            result = 31 * result + isHidMode.hashCode()
            return result
        }

        override fun toString(): String {
            return "EndpointResult(usbInterface=$usbInterface, endpointIn=$endpointIn, endpointOut=$endpointOut, isHidMode=$isHidMode)"
        }
    }

    class UsbProtocolTlv(
        val type: Int,
        val value: ByteArray
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is UsbProtocolTlv) return false

            if (type != other.type) return false
            if (value != other.value) return false

            return true
        }

        override fun hashCode(): Int {
            var result = type
            // Hashes the array's bytes, so arrays holding equal bytes hash alike.
            result = 31 * result + value.contentHashCode()
            return result
        }

        override fun toString(): String {
            return "UsbProtocolTlv(type=$type, value=${value.contentToString()})"
        }
    }

    private class PowerBankProtocolCommand(
        val frame: ByteArray,
        val timeout: Long,
        val result: n_2
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PowerBankProtocolCommand) return false

            if (frame != other.frame) return false
            if (timeout != other.timeout) return false
            if (result != other.result) return false

            return true
        }

        override fun hashCode(): Int {
            var result1 = frame.contentHashCode()
            result1 = 31 * result1 + timeout.hashCode()
            result1 = 31 * result1 + result.hashCode()
            return result1
        }

        override fun toString(): String {
            return "PowerBankProtocolCommand(frame=${frame.contentToString()}, timeout=$timeout, result=$result)"
        }
    }

    data class DeviceIdentity(
        val serialNumber: String?,
        val productModelName: String?,
        val productInternalCode: String?
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DeviceIdentity) return false

            if (serialNumber != other.serialNumber) return false
            if (productModelName != other.productModelName) return false
            if (productInternalCode != other.productInternalCode) return false

            return true
        }

        override fun hashCode(): Int {
            var result = serialNumber?.hashCode() ?: 0
            result = 31 * result + (productModelName?.hashCode() ?: 0)
            result = 31 * result + (productInternalCode?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "DeviceIdentity(serialNumber=$serialNumber, productModelName=$productModelName, productInternalCode=$productInternalCode)"
        }
    }

    enum class SplitLengthMode {
        PER_SUB_PACKET_SIZE,

        PER_PACKET_LENGTH
    }
}
