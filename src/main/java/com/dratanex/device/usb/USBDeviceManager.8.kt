package com.dratanex.device.usb

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Build
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.midi.comm.MidiTransportCodec
import e1.ByteArrayUtils
import logging.AppLogger
import rd.BytesFormatter
import devicedata.state.DeviceCallback
import java.io.ByteArrayOutputStream
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext

class USBDeviceManager : UsbDeviceController {

    companion object {
        @Volatile
        var instance: USBDeviceManager? = null

        @JvmField
        val SYNC_HEADER = byteArrayOf(0x55.toByte(), 0xAA.toByte(), 0x12.toByte(), 0x34.toByte(), 0x56.toByte(), 0x78.toByte(), 0x9A.toByte(), 0xBC.toByte())

        /**
         * Double-checked locking on the volatile instance creates at most one manager.
         */
        fun getInstance(): USBDeviceManager = instance ?: synchronized(this) {
            instance ?: USBDeviceManager().also { instance = it }
        }
    }

    class UsbProtocolTlv(val type: Int, val value: ByteArray) {
        // Equality compares the value array by reference, the hash code by content.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is UsbProtocolTlv) return false
            if (type != other.type) return false
            if (value != other.value) return false
            return true
        }

        override fun hashCode(): Int {
            var result = type
            result = 31 * result + value.contentHashCode()
            return result
        }

        override fun toString(): String {
            return "UsbProtocolTlv(type=$type, value=${value.contentToString()})"
        }
    }

    var connection: UsbDeviceConnection? = null
    var usbInterface: UsbInterface? = null
    var inEndpoint: UsbEndpoint? = null
    var outEndpoint: UsbEndpoint? = null
    var hidMode: Boolean = false
    var readJob: Job? = null
    var connectionWatcher: BroadcastReceiver? = null

    @Volatile
    var pendingContinuation: CancellableContinuation<Boolean>? = null

    @Volatile
    var connectionStep: Int = 0

    @Volatile
    var discoveryJob: Job? = null

    @Volatile
    var cachedProductModel: String? = null

    @Volatile
    var deviceSerial: String? = null

    @Volatile
    var cachedSerialNo: String? = null

    @Volatile
    var connectionMonitor: UsbDeviceIdentity? = null

    @Volatile
    var usbReady: Boolean = false

    @Volatile
    var midiConnected: Boolean = false

    @Volatile
    var wchChannelOpen: Boolean = false

    var deviceCallback: DeviceCallback? = null
    var deviceKey: String? = null
    var context: Context? = null
    var usbDevice: UsbDevice? = null

    val connectionState: MutableStateFlow<USBConnectionState>
    val connectionStateFlow: StateFlow<*>
    val responseFlow: MutableSharedFlow<*>
    val activeChannelFlow: MutableSharedFlow<USBDeviceEvent>
    val commandFlow: MutableSharedFlow<USBDeviceDiscoveryEvent>
    val discoveryEvents: SharedFlow<*>
    val deviceState: MutableStateFlow<*>
    val deviceMessages: MutableSharedFlow<*>
    val deviceMessageFlow: SharedFlow<*>
    val progressState: MutableStateFlow<*>
    val channelState: MutableStateFlow<*>
    val identityState: MutableStateFlow<*>
    val deviceInfoFlow: StateFlow<*>
    val commandScope: CoroutineScope

    // Set once the USB broadcast receiver has been registered.
    val closing: AtomicBoolean

    // Set while a device discovery is running.
    val connecting: AtomicBoolean

    @Volatile
    var autoDiscoveryEnabled: Boolean = false

    var receiveBuffer: ByteArrayOutputStream? = null
    var midiCodec: MidiTransportCodec? = null

    @Volatile
    var requestCounter: Int = 0

    override fun reset() {
        if (this.closing.get()) return
        val ctx = this.context ?: return
        this.connectionWatcher = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    UsbManager.ACTION_USB_DEVICE_ATTACHED -> this@USBDeviceManager.handleDeviceAttached(getDeviceFromIntent(intent))
                    UsbManager.ACTION_USB_DEVICE_DETACHED -> this@USBDeviceManager.handleDeviceDetached(getDeviceFromIntent(intent))
                    "com.dratanex.device.USB_PERMISSION" -> this@USBDeviceManager.handleUsbPermission(getDeviceFromIntent(intent), intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
                }
            }
        }
        val filter = IntentFilter().apply {
            addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
            addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
            addAction("com.dratanex.device.USB_PERMISSION")
        }
        // From API 33 the receiver is registered as not exported, so other apps cannot send it the
        // custom permission action. System USB broadcasts still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(this.connectionWatcher, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            ctx.registerReceiver(this.connectionWatcher, filter)
        }
        // The flag is set only after registration succeeds, so later calls return early and never
        // register a second receiver.
        this.closing.set(true)
        AppLogger.d("USBDeviceManager", "registerReceiver: USB broadcast receiver registered")
    }

    private fun handleUsbPermission(device: UsbDevice?, granted: Boolean) {
        // A negative extra is overridden when the manager already reports permission for the
        // device.
        val actualGranted = granted || (device != null && hasUsbPermission(device))
        AppLogger.d("USBDeviceManager", "handleUsbPermission: granted=$actualGranted, device=${device?.productName}")
        // The waiting caller is resumed at most once and the slot is cleared, so a late second
        // broadcast cannot resume it again.
        pendingContinuation?.let { cb -> if (cb.isActive) cb.resume(actualGranted); pendingContinuation = null }
        activeChannelFlow.tryEmit(USBDeviceEvent.PermissionResult(actualGranted, device))
    }

    private fun handleDeviceAttached(device: UsbDevice?) {
        AppLogger.d("USBDeviceManager", "handleDeviceAttached: device=${device?.productName}")
        activeChannelFlow.tryEmit(USBDeviceEvent.Attached(device))
        // The attached event is emitted before any check, so listeners see every attach even when
        // discovery is skipped.
        if (!autoDiscoveryEnabled) {
            AppLogger.d("USBDeviceManager", "handleDeviceAttached: auto discovery disabled, only emit attached event")
            return
        }
        if (device == null) return
        if (!isSupportedDevice(device)) {
            AppLogger.d("USBDeviceManager", "handleDeviceAttached: unsupported device name, ignoring device=${device.productName}")
            return
        }
        // An attach during a running discovery is ignored rather than restarting it.
        if (connecting.get()) {
            AppLogger.d("USBDeviceManager", "handleDeviceAttached: discovery already in progress, skip")
            return
        }

        // Any earlier discovery job is cancelled so only one openWithDratanexProtocol runs at a
        // time.
        discoveryJob?.cancel()
        discoveryJob = commandScope.launchCoroutine {
            openWithDratanexProtocol(device)
        }
    }

    private fun handleDeviceDetached(device: UsbDevice?) {
        AppLogger.d("USBDeviceManager", "handleDeviceDetached: device=${device?.productName}")
        discoveryJob?.cancel()
        discoveryJob = null
        connecting.set(false)
        // The open connection is released only when the detached device is the current one, or
        // when the intent carried no device.
        if (connection != null && (device == null || device.deviceName == usbDevice?.deviceName)) {
            readJob?.cancel()
            readJob = null
            releaseUsbConnection()
        }
        if (wchChannelOpen) {
            AppLogger.d("USBDeviceManager", "handleDeviceDetached: closing WCH channel")
            closeMidiChannel()
        }
        if (midiConnected) {
            AppLogger.d("USBDeviceManager", "handleDeviceDetached: disconnecting MIDI channel")
            disconnectMidi()
        }
        // Identity and cached info are cleared on every detach, including detaches of other
        // devices.
        connectionState.value = USBConnectionState.DISCONNECTED
        connectionStep = 0
        cachedProductModel = null
        deviceSerial = null
        cachedSerialNo = null
        connectionMonitor = null
        clearDeviceInfoCache()
        activeChannelFlow.tryEmit(USBDeviceEvent.Detached(device))
        commandFlow.tryEmit(USBDeviceDiscoveryEvent.DeviceDetached)
    }

    override fun queryProperty(name: String?): String? {
        // Null, empty or whitespace-only input gives null, and any other input is returned
        // trimmed.
        return if (!name.isNullOrBlank()) {
            val cleaned = name.trim()
            if (cleaned.isNotEmpty()) cleaned else null
        } else null
    }

    suspend fun queryDeviceIdentity(
        sendFunction: suspend (ByteArray) -> ByteArray?
    ): DeviceIdentity {
        return try {
            // Command 0x02 is sent with an empty payload. A null response or an unparsable TLV
            // list yields an all-null identity rather than an exception.
            val frame = getFrameCodec().buildFrame(0x02, ByteArray(0), 0, false)
            AppLogger.d("USBDeviceManager", "queryDeviceIdentity: sending cmd 0x02 query frame")
            val rawResponse = sendFunction(frame)
            if (rawResponse == null) {
                AppLogger.w("USBDeviceManager", "queryDeviceIdentity: no response", null)
                return DeviceIdentity(null, null, null)
            }
            AppLogger.d("USBDeviceManager", "queryDeviceIdentity: response ${rawResponse.size} bytes")
            val tlvList = parseTlvs(rawResponse)
            if (tlvList == null) {
                AppLogger.w("USBDeviceManager", "queryDeviceIdentity: failed to parse TLVs", null)
                return DeviceIdentity(null, null, null)
            }
            AppLogger.d("USBDeviceManager", "queryDeviceIdentity: parsed ${tlvList.size} TLVs: ${tlvList.joinToString { "0x%02X".format(it.type) }}")
            // If the response holds the same type more than once, only the first entry is used.
            val serialNoTlv = tlvList.firstOrNull { it.type == 0x31 }
            val serialNo = serialNoTlv?.let {
                // Trailing NUL padding is cut before whitespace is trimmed, so "AB12" followed by
                // two NULs gives "AB12". A value that is empty after this becomes null.
                val sn = String(it.value, Charsets.UTF_8).trimEnd('\u0000').trim()
                AppLogger.d("USBDeviceManager", "queryDeviceIdentity: TLV 0x31 found, SN='$sn' (raw ${it.value.size} bytes)")
                if (sn.isEmpty()) null else sn
            }.also {
                when {
                    serialNoTlv == null -> AppLogger.i("USBDeviceManager", "queryDeviceIdentity: TLV 0x31 not present in response")
                    it == null -> AppLogger.i("USBDeviceManager", "queryDeviceIdentity: TLV 0x31 present but value is empty/all-zeros")
                }
            }
            val productModelNameTlv = tlvList.firstOrNull { it.type == 0x52 }
            val productModelName = productModelNameTlv?.let {
                val pm = String(it.value, Charsets.UTF_8).trimEnd('\u0000').trim()
                AppLogger.d("USBDeviceManager", "queryDeviceIdentity: TLV 0x52 found, productModel='$pm' (raw ${it.value.size} bytes)")
                if (pm.isEmpty()) null else pm
            }.also {
                when {
                    productModelNameTlv == null -> AppLogger.i("USBDeviceManager", "queryDeviceIdentity: TLV 0x52 not present in response")
                    it == null -> AppLogger.i("USBDeviceManager", "queryDeviceIdentity: TLV 0x52 present but value is empty/all-zeros")
                }
            }
            val productInternalCodeTlv = tlvList.firstOrNull { it.type == 0x53 }
            var productInternalCode = productInternalCodeTlv?.let {
                // Bytes become lowercase hex with no separator, so 0x1A 0x2B gives "1a2b". An
                // empty value yields null.
                val pc = it.value.joinToString("") { byte -> "%02x".format(byte) }
                AppLogger.d("USBDeviceManager", "queryDeviceIdentity: TLV 0x53 found, productInternalCode=$pc (raw ${it.value.size} bytes)")
                if (pc.isEmpty()) null else pc
            }.also {
                when {
                    productInternalCodeTlv == null -> AppLogger.i("USBDeviceManager", "queryDeviceIdentity: TLV 0x53 not present in response")
                    it == null -> AppLogger.i("USBDeviceManager", "queryDeviceIdentity: TLV 0x53 present but value is empty")
                }
            }
            // A code resolved from the model name takes priority over the raw 0x53 code, which
            // replaces it on mismatch and is uppercased when they match ignoring case. With no
            // model code, the raw lowercase hex string is kept.
            val modelCode = productModelName?.let { resolveModelCode(it) }
            if (modelCode != null) {
                if (productInternalCode == null) {
                    productInternalCode = modelCode
                } else if (productInternalCode.equals(modelCode, ignoreCase = true)) {
                    productInternalCode = productInternalCode.uppercase()
                } else {
                    AppLogger.i(
                        "USBDeviceManager",
                        "queryDeviceIdentity: product code mismatch, use productModel code, productModel=$productModelName, modelCode=$modelCode, rawCode=$productInternalCode"
                    )
                    productInternalCode = modelCode
                }
            }
            DeviceIdentity(serialNo, productModelName, productInternalCode)
        } catch (e: CancellationException) {
            AppLogger.w("USBDeviceManager", "queryDeviceIdentity: cancelled", null)
            throw e
        } catch (e: Exception) {
            AppLogger.w("USBDeviceManager", "queryDeviceIdentity: error: ${e.message}", null)
            DeviceIdentity(null, null, null)
        }
    }

    override fun isConnected(): Boolean {
        return connectionState.value == USBConnectionState.CONNECTED
    }

    override fun getDeviceInfoFlow(): StateFlow<*> {
        return deviceInfoFlow
    }

    /**
     * The interface is released before the connection closes. The fields are cleared even if
     * either call throws.
     */
    fun releaseUsbConnection() {
        try {
            val ui = usbInterface
            if (ui != null) {
                connection?.releaseInterface(ui)
            }
            connection?.close()
        } catch (e: Exception) {
            AppLogger.w("USBDeviceManager", "releaseUsbConnection: error: ${e.message}", null)
        }
        usbDevice = null
        connection = null
        usbInterface = null
        inEndpoint = null
        outEndpoint = null
        hidMode = false
    }

    /**
     * This runs on the IO dispatcher because the transfers block. It returns null when no codec is
     * set or the send fails.
     */
    fun sendAndReceiveMidiPowerBank(data: ByteArray, timeoutMs: Long): ByteArray? =
        withContext(Dispatchers.IO) {
            val packet = midiCodec?.encodeBinary(data) ?: return@withContext null
            if (!sendPayload(packet)) return@withContext null
            midiCodec?.extractBinaryFromStream(timeoutMs)
        }

    override fun updateSerialNo(s: String?) {
        cachedSerialNo = s
    }

    override fun getDiscoveryEvents(): SharedFlow<*> {
        return discoveryEvents
    }

    /**
     * A null connection returns false. Outside HID mode the payload goes out as bulk chunks of at
     * most 64 bytes, each with a 5000 ms timeout. For example, 150 bytes are sent as 64, 64 and
     * 22, with a 20 ms pause after each chunk except the last. An empty payload sends nothing and
     * returns true.
     */
    fun sendPayload(payload: ByteArray): Boolean {
        val conn = connection ?: return false
        val ep = outEndpoint
        if (!hidMode) {
            if (ep == null) return false
            var offset = 0
            var chunkIdx = 0
            while (offset < payload.size) {
                val end = minOf(offset + 64, payload.size)
                val chunk = ByteArrayUtils.copyOfRange(offset, end, payload)
                val sent = conn.bulkTransfer(ep, chunk, chunk.size, 5000)
                AppLogger.d("USBDeviceManager", "sendViaBulkOrInterrupt: chunk[$chunkIdx] sent=$sent bytes")
                // A negative count is a failed transfer, so the remaining chunks are dropped and
                // the whole send reports false.
                if (sent < 0) return false
                offset = end
                chunkIdx++
                if (offset < payload.size) Thread.sleep(20)
            }
            return true
        }
        // HID SET_REPORT (output report) padded to a 64-byte report
        val requestType = 0x20
        val request = 0x09
        val value = 0x0200
        // A missing interface falls back to interface number 0.
        val index = (usbInterface?.id ?: 0)
        val effectiveLen = minOf(payload.size, 64)
        val buf = ByteArray(64)
        System.arraycopy(payload, 0, buf, 0, effectiveLen)
        AppLogger.d("USBDeviceManager", "sendViaHidSetReport: reqType=0x${"%02X".format(requestType)}, request=0x${"%02X".format(request)}, value=0x${"%04X".format(value)}, intf=$index, payloadLen=${payload.size}, effectiveLen=64, hidReportSize=64")
        val sent = conn.controlTransfer(requestType, request, value, index, buf, buf.size, 5000)
        AppLogger.d("USBDeviceManager", "sendViaHidSetReport: sent=$sent bytes, rawPayloadLen=${payload.size}, payload=${BytesFormatter.format(payload, getFrameCodec())}")
        return sent >= 0
    }

    override fun updateDeviceSerial(s: String?) {
        deviceSerial = s
    }
}
