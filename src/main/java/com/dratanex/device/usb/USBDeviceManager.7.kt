package com.dratanex.device.usb

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.SystemClock
import app.midi.UsbMidiDeviceManager
import command.mapper.CommandResultMapper
import logging.AppLogger
import formatting.BytesFormatter
import protocol.codec.TlvParser
import com.dratanex.care.domain.model.CommandResult
import com.dratanex.midi.comm.MidiTransportCodec
import com.dratanex.protocol.dynamic.ProtocolSchemeContext
import com.dratanex.protocol.dynamic.frame.FrameAssembler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

/**
 * USB device manager singleton (lazy thread-safe initialization).
 * Handles device connection, endpoint selection and command transmission.
 *
 * Platform-specific: uses UsbDevice, UsbManager, UsbDeviceConnection (Android USB Host API).
 */
class USBDeviceManager private constructor() : UsbDeviceController {

    companion object {
        private const val TAG = "USBDeviceManager"

        /**
         * Returns the singleton instance, creating it on first use.
         */
        fun getInstance(): USBDeviceManager {
            // Double-checked locking: the @Volatile field makes the unsynchronized first read
            // safe, and the second check inside the lock stops two threads creating instances.
            return instance ?: synchronized(this) {
                instance ?: USBDeviceManager().also { instance = it }
            }
        }

        @Volatile
        private var instance: USBDeviceManager? = null
    }

    internal var usbDevice: UsbDevice? = null
    private var connection: UsbDeviceConnection? = null
    private var usbInterface: UsbInterface? = null
    private var inEndpoint: UsbEndpoint? = null
    private var outEndpoint: UsbEndpoint? = null

    /** Whether HID mode is used (no OUT endpoint; writes go through controlTransfer) */
    private var hidMode: Boolean = false

    /** Connection state - use getter to avoid exposing mutable StateFlow */
    private val _connectionState = MutableStateFlow(USBConnectionState.DISCONNECTED)
    private val _connectionStateFrameFlow: StateFlow<USBConnectionState> = _connectionState.asStateFlow()

    /**
     * Callers get the read-only view, so only this class changes the connection state.
     */
    override fun getConnectionState(): StateFlow<USBConnectionState> = _connectionStateFrameFlow

    /** Protocol context (includes schema, codecs, etc.) */
    @Volatile
    internal lateinit var powerBankProtocolContext: ProtocolSchemeContext

    /** Cached serial number */
    @Volatile
    private var cachedSerialNo: String? = null

    /** Time of the last received response (SystemClock.elapsedRealtime) */
    @Volatile
    var lastActivityTime: Long = 0L

    /** Frame assembler */
    private var frameCodec: FrameAssembler? = null

    /** Incoming frame flow */
    private val _frameFlow: SharedFlow<UsbFrame>

    override fun getDataFlow(): SharedFlow<UsbFrame> = _frameFlow

    /** Device state flow */
    private val _deviceState: MutableStateFlow<USBConnectionState>
    private val deviceStateFlow: StateFlow<USBConnectionState>

    override val deviceState: StateFlow<USBConnectionState> get() = deviceStateFlow

    /** MIDI controller */
    private val midiController: UsbMidiDeviceManager

    /** Whether currently authenticated */
    @Volatile
    internal var authenticated: Boolean = false

    /** Device serial number */
    private var deviceSerial2: String? = null

    /** MIDI transport codec */
    internal var midiCodec: MidiTransportCodec? = null

    /** Last received packet index */
    @Volatile
    private var lastPacketIndex: Int = 0

    /** Device event flow */
    private val _deviceEvents: MutableSharedFlow<DeviceEvent>

    /** Serializes access to the device */
    private val mutex = Mutex()

    /**
     * Parse TLV byte array to list of TLV entries.
     *
     * TLV type/length sizes and byte order come from the schema's global config,
     * falling back to the context's byte order.
     */
    fun parseTlvs(data: ByteArray): List<UsbProtocolTlv>? {
        // A decode failure gives null, while a decoded but empty frame gives an empty list.
        // Callers can tell the two apart.
        val frameBytes = getFrameDecoder().decode(data) ?: return null
        if (frameBytes.isEmpty()) return emptyList()

        val tlvFormat = powerBankProtocolContext.definition.schema?.globalConfig
        // Without a schema global config, TLV type and length are each one byte wide.
        val tlvSize = tlvFormat?.tlvTypeSize ?: 1
        val lenSize = tlvFormat?.tlvLengthSize ?: 1
        // Byte order comes from the schema when present, otherwise from the protocol definition.
        val byteOrder = tlvFormat?.byteOrder ?: powerBankProtocolContext.definition.byteOrderName
        return TlvParser.parseTlv(frameBytes, tlvSize, lenSize, byteOrder)
            .map { (type, value) -> UsbProtocolTlv(type, value) }
    }

    data class UsbProtocolTlv(val type: Int, val value: ByteArray)

    /**
     * Runs PSK authentication on the IO dispatcher.
     */
    suspend fun performPskAuthentication(computeResponse: suspend (ByteArray) -> ByteArray?): Result<Unit> =
        withContext(Dispatchers.IO) {
            /**
             * The handshake always runs on Dispatchers.IO, whatever the caller's dispatcher.
             */
            runPskHandshake(computeResponse)
        }

    /**
     * Sends the named command, then passes the parsed result to [onResult], applies it and caches it.
     */
    suspend fun queryAndCache(commandName: String, onResult: (CommandResult?) -> Unit) {
        try {
            val request = powerBankProtocolContext.commandBuilder.buildCommand(commandName)
            // Waits up to 10,000 ms (10 s) for the response.
            val response = sendAndReceive(request, 10000L)
            if (response != null) {
                // Activity time is refreshed on any response, even one that fails to parse.
                lastActivityTime = SystemClock.elapsedRealtime()
                val parsed = powerBankProtocolContext.responseParser.parse(response)
                val commandResult = parsed?.let { CommandResultMapper.toDomain(it) }
                // The callback runs before the result is applied and cached. It receives null when
                // parsing or mapping yields nothing, and null is still applied and cached.
                onResult(commandResult)
                applyCommandResult(commandResult)
                cacheCommandResult(commandName, commandResult)
            } else {
                AppLogger.w(TAG, "fetchAllDeviceInfo: $commandName no response", null)
            }
        } catch (e: Exception) {
            // Failures are only logged. The caller gets no signal beyond the callback not running.
            AppLogger.w(TAG, "fetchAllDeviceInfo: $commandName error: ${e.message}", null)
        }
    }

    /**
     * Open USB device.
     */
    internal fun openDevice(usbManager: UsbManager, device: UsbDevice): Result<Unit> {
        // UsbManager.openDevice returns null when the device cannot be opened. The state is reset
        // and nothing else is touched.
        val conn = usbManager.openDevice(device) ?: run {
            _connectionState.value = USBConnectionState.DISCONNECTED
            return Result.failure(Exception("Failed to open USB device"))
        }

        // Find suitable endpoints (falls back to controlTransfer if no OUT endpoint is available)
        var foundUsbInterface: UsbInterface? = null
        var foundInEp: UsbEndpoint? = null
        var foundOutEp: UsbEndpoint? = null
        var foundHidInterface: UsbInterface? = null
        var foundHidInEp: UsbEndpoint? = null
        var foundHidOutEp: UsbEndpoint? = null
        var fallbackInterface: UsbInterface? = null
        var fallbackInEp: UsbEndpoint? = null

        for (i in 0 until device.interfaceCount) {
            val usbInterface = device.getInterface(i)
            val classHex = "%02X".format(usbInterface.interfaceClass)
            AppLogger.d(TAG, "findEndpoints: interface[$i] class=0x$classHex, endpoints=${usbInterface.endpointCount}")

            for (j in 0 until usbInterface.endpointCount) {
                val ep = usbInterface.getEndpoint(j)
                val dir = if (ep.direction == UsbConstants.USB_DIR_IN) "IN" else "OUT"
                AppLogger.d(TAG, "findEndpoints: EP[$j] addr=0x${"%02X".format(ep.address)}, type=${ep.type}, dir=${dir}")

                // Bulk endpoints
                if (ep.type == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    // The claimed interface follows the bulk IN endpoint: an OUT found first sets
                    // it, but a later IN on another interface replaces it. Only the first IN and
                    // first OUT of each transfer type are kept.
                    if (ep.direction == UsbConstants.USB_DIR_IN && foundInEp == null) {
                        foundUsbInterface = usbInterface; foundInEp = ep
                    } else if (ep.direction == UsbConstants.USB_DIR_OUT && foundOutEp == null) {
                        foundOutEp = ep
                        if (foundUsbInterface == null) foundUsbInterface = usbInterface
                    }
                }
                // Interrupt endpoints
                else if (ep.type == UsbConstants.USB_ENDPOINT_XFER_INT) {
                    if (ep.direction == UsbConstants.USB_DIR_IN && foundHidInEp == null) {
                        foundHidInterface = usbInterface; foundHidInEp = ep
                    } else if (ep.direction == UsbConstants.USB_DIR_OUT && foundHidOutEp == null) {
                        foundHidOutEp = ep
                        if (foundHidInterface == null) foundHidInterface = usbInterface
                    }
                }
                // Fallback: any IN endpoint
                if (ep.direction == UsbConstants.USB_DIR_IN) {
                    // Any IN endpoint counts here, bulk and interrupt included. It is used only
                    // when neither type yields a full IN/OUT pair, and leaves no OUT endpoint.
                    if (fallbackInEp == null) { fallbackInterface = usbInterface; fallbackInEp = ep }
                }
            }
        }

        // Choose interface/endpoints: Bulk first, then Interrupt, then a lone IN endpoint
        val usbInterface: UsbInterface
        val inEndpoint: UsbEndpoint
        val outEndpoint: UsbEndpoint?
        val result = if (foundUsbInterface != null && foundInEp != null && foundOutEp != null) {
            EndpointResult(usbInterface = foundUsbInterface, inEndpoint = foundInEp, outEndpoint = foundOutEp!!, isHidMode = false)
        } else if (foundHidInterface != null && foundHidInEp != null && foundHidOutEp != null) {
            EndpointResult(usbInterface = foundHidInterface, inEndpoint = foundHidInEp!!, outEndpoint = foundHidOutEp, isHidMode = false)
        } else if (fallbackInEp != null && fallbackInterface != null) {
            EndpointResult(usbInterface = fallbackInterface, inEndpoint = fallbackInEp!!, outEndpoint = null, isHidMode = true)
        } else {
            null
        }

        if (result == null) {
            // The connection is not yet stored in a field, so it must be closed here or the handle
            // stays open.
            conn.close()
            _connectionState.value = USBConnectionState.DISCONNECTED
            return Result.failure(Exception("No suitable USB endpoints found"))
        }

        usbInterface = result.usbInterface
        inEndpoint = result.inEndpoint
        outEndpoint = result.outEndpoint
        val isHidMode = result.isHidMode

        // Claim all CDC Control interfaces other than the data interface
        for (i in 0 until device.interfaceCount) {
            val iface = device.getInterface(i)
            // Force-claims every CDC communication-class interface except the chosen one, which is
            // claimed after this loop.
            if (iface.interfaceClass == UsbConstants.USB_CLASS_COMM && iface != usbInterface) {
                conn.claimInterface(iface, true)
                AppLogger.d(TAG, "openDevice: claimed CDC Control interface[$i]")
            }
        }

        // Claim data interface
        conn.claimInterface(usbInterface, true)

        // Fields are set only after all claims, and the state turns CONNECTED only after that, so
        // observers never see CONNECTED with stale endpoints.
        usbDevice = device
        connection = conn
        this.usbInterface = usbInterface
        this.inEndpoint = inEndpoint
        this.outEndpoint = outEndpoint
        this.hidMode = isHidMode

        _connectionState.value = USBConnectionState.CONNECTED

        // Reading the serial may throw SecurityException; the serial is then unknown
        val devSerial: String? = try {
            // The connection's serial is preferred. The device's serial is the fallback when that
            // is null.
            conn.serial ?: device.serialNumber
        } catch (e: SecurityException) {
            null
        }

        // The device name and serial pass through BytesFormatter before they are logged.
        AppLogger.e(TAG, "openDevice: connected, product=${device.productName}, deviceId=${device.deviceId}, " +
            "deviceName=${BytesFormatter.formatDeviceName(device.deviceName)}, serial=${BytesFormatter.formatSerial(devSerial)}")
        val mode = if (isHidMode) "HID" else "BULK/INT"
        val pipeIn = "0x" + "%02X".format(inEndpoint.address)
        val pipeOut = outEndpoint?.let { "0x" + "%02X".format(it.address) } ?: "controlTransfer"
        AppLogger.e(TAG, "openDevice: mode=$mode, IN=$pipeIn, OUT=$pipeOut")

        return Result.success(Unit)
    }

}
