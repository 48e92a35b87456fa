package com.dratanex.device.usb

import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Build
import applog.AppLog
import com.dratanex.care.domain.model.CommandResult
import com.dratanex.care.domain.model.FieldValue
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.midi.comm.MidiTransportCodec
import com.dratanex.protocol.dynamic.ProtocolSchemeContext
import com.dratanex.protocol.dynamic.frame.FrameAssembler
import com.dratanex.protocol.dynamic.frame.FrameSplitter
import com.dratanex.thingmodel.PowerBankThingModelProductConfig
import devicedata.state.DeviceDataStateStore
import app.midi.PowerBankNameFilter
import devicefilter.ProductMatcher
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import packetlog.PacketLogFormatter
import java.io.ByteArrayOutputStream
import java.util.concurrent.atomic.AtomicBoolean

class USBDeviceManager : UsageHandler {
    companion object {
        private const val TAG = "USBDeviceManager"

        @Volatile
        var instance: USBDeviceManager? = null

        @JvmField
        val HEADER_PROBE_BYTES = byteArrayOf(85, -86, 18, 52, 86, 120, -102, -68)

        @JvmField
        val SYSEX_PROBE_BYTES = byteArrayOf(-16, 0, 34, 33, 85, 9, 0, 97, 97, 40, 86, 46, 68, 87, 109, -9)

        /**
         * Uses double-checked locking on the volatile instance, so only the first callers ever
         * take the lock.
         */
        fun getInstance(): USBDeviceManager {
            val current = instance
            if (current != null) {
                return current
            }
            return synchronized(this) {
                instance ?: USBDeviceManager().also { instance = it }
            }
        }

        @JvmStatic
        fun getDeviceFromIntent(intent: Intent): UsbDevice? {
            // API 33 and later use the typed lookup. Older releases fall back to the deprecated
            // untyped overload.
            return if (Build.VERSION.SDK_INT >= 33) {
                intent.getParcelableExtra("device", UsbDevice::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra<UsbDevice>("device")
            }
        }

        // First field whose value is not a numeric zero.
        @JvmStatic
        fun findFirstNonZeroField(result: CommandResult): FieldValue? {
            // Non-numeric values count as non-zero, because the failed cast yields null, which is
            // not 0. Returns null when the map is empty or every value is a numeric zero.
            return result.data.values.firstOrNull { (it.value as? Number)?.toInt() != 0 }
        }

        @JvmStatic
        fun hexStringToByteArray(s: String): ByteArray? {
            val hex = s.replace(" ", "").replace(":", "").replace("-", "")
            // Separators are stripped first, so "0A:1B", "0A 1B" and "0A-1B" all give two bytes.
            // Empty or odd-length input returns null rather than dropping half a byte.
            if (hex.length % 2 != 0 || hex.isEmpty()) {
                return null
            }
            return try {
                val size = hex.length / 2
                val bytes = ByteArray(size)
                for (i in 0 until size) {
                    val start = i * 2
                    var value = hex.substring(start, start + 2).toInt(16)
                    // Two hex digits parse to 0..255, and values from 128 up are shifted into
                    // signed byte range. For example, "FF" gives 255, then -1.
                    if (value >= 128) {
                        value -= 256
                    }
                    bytes[i] = value.toByte()
                }
                bytes
            } catch (e: Exception) {
                AppLog.error(
                    TAG,
                    "hexStringToByteArray: invalid hex input, length=${hex.length}, error=${e.message}",
                    null
                )
                null
            }
        }

        @JvmStatic
        fun isPowerBankDevice(device: UsbDevice): Boolean {
            // A missing product name is matched as an empty string.
            val productName = device.productName ?: ""
            return PowerBankNameFilter.matches(productName) ||
                PowerBankNameFilter.modelPattern.containsMatchIn(productName) ||
                PowerBankNameFilter.aliasPattern.containsMatchIn(productName)
        }

        @JvmStatic
        fun logCommandResult(name: String, result: CommandResult?) {
            if (result == null || !result.success) {
                AppLog.error(TAG, "[$name] 解析失败或结果为空", null)
                return
            }
            AppLog.debug(TAG, "[$name] 共 ${result.fieldList.size} 个字段 ↓")
            for (fieldName in result.fieldList) {
                // Names in fieldList that have no entry in data are skipped.
                val value = result.data[fieldName] ?: continue
                val unitSuffix = value.unit?.let { " $it" } ?: ""
                val enumSuffix = value.enumName?.let { " ($it)" } ?: ""
                AppLog.debug(
                    TAG,
                    "  ${value.label}: ${value.display}$unitSuffix$enumSuffix  [${value.tlvType}, ${value.type}]"
                )
            }
        }
    }

    enum class SplitLengthMode {
        PER_SUB_PACKET_SIZE,
        PER_PACKET_LENGTH
    }

    data class UsbProtocolTlv(val type: Int, val value: ByteArray)

    var usbConnection: UsbDeviceConnection? = null
    var usbInterface: UsbInterface? = null
    var inEndpoint: UsbEndpoint? = null
    var outEndpoint: UsbEndpoint? = null
    var isHidMode: Boolean = false
    var readJob: Job? = null
    var usbReceiver: UsbReceiver? = null

    @Volatile
    var pendingResponse: CancellableContinuation<ByteArray?>? = null

    @Volatile
    var sequenceNumber: Int = 0
    var pollingJob: Job? = null
    var reconnectJob: Job? = null

    @Volatile
    var manufacturerName: String? = null

    @Volatile
    var deviceProductName: String? = null

    @Volatile
    var serialNumber: String? = null

    @Volatile
    var callback: UsbDeviceCallback? = null

    @Volatile
    var lastActivityTime: Long = 0L

    @Volatile
    var isPermissionPending: Boolean = false

    @Volatile
    var isDisconnecting: Boolean = false
    var handshakeSignal: kotlinx.coroutines.n_2? = null
    var frameAssembler: FrameAssembler? = null

    @Volatile
    var isMidiReady: Boolean = false
    var productConfig: PowerBankThingModelProductConfig? = null
    var deviceDataStore: DeviceDataStateStore? = null
    var lastProductName: String? = null

    @Volatile
    lateinit var powerBankProtocolContext: ProtocolSchemeContext
    var context: Context? = null
    var usbManager: UsbManager? = null
    var usbDevice: UsbDevice? = null

    private val _connectionState = MutableStateFlow(USBConnectionState.DISCONNECTED)
    val connectionState: StateFlow<USBConnectionState> = _connectionState.asStateFlow()

    /**
     * Emitters can get up to 64 items ahead of slow collectors before emit suspends. No old data
     * is replayed to new subscribers.
     */
    private val _receivedData = MutableSharedFlow<ByteArray>(extraBufferCapacity = 64)
    val receivedData: SharedFlow<ByteArray> = _receivedData.asSharedFlow()

    private val _commandResults = MutableSharedFlow<CommandResult>(extraBufferCapacity = 16)
    val commandResults: SharedFlow<CommandResult> = _commandResults.asSharedFlow()

    /**
     * With replay of 1, a new subscriber immediately receives the latest poll result.
     */
    private val _pollResults = MutableSharedFlow<CommandResult>(replay = 1, extraBufferCapacity = 16)
    val pollResults: SharedFlow<CommandResult> = _pollResults.asSharedFlow()

    private val _wchConnectionState = MutableStateFlow(WchConnectionState.CLOSED)

    private val _wchData = MutableSharedFlow<ByteArray>(extraBufferCapacity = 64)
    val wchData: SharedFlow<ByteArray> = _wchData.asSharedFlow()

    private val _transportState = MutableStateFlow(USBConnectionState.DISCONNECTED)

    private val _connectedDevice = MutableStateFlow<UsbDevice?>(null)

    private val _protocolContext = MutableStateFlow<ProtocolSchemeContext?>(null)
    val protocolContext: StateFlow<ProtocolSchemeContext?> = _protocolContext.asStateFlow()

    private val _thingModelConfig = MutableStateFlow<PowerBankThingModelProductConfig?>(null)

    private val _lastCommandResult = MutableStateFlow<CommandResult?>(null)

    private val _deviceStatus = MutableStateFlow<CommandResult?>(null)
    val deviceStatus: StateFlow<CommandResult?> = _deviceStatus.asStateFlow()

    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    val powerBankCommandChannel = Channel<PowerBankProtocolCommand>(Channel.UNLIMITED)

    // Runs queued power-bank commands one at a time and hands each response back to its caller.
    val powerBankProtocolCommandConsumer: Job = scope.launchCoroutine(Dispatchers.IO) {
        // Commands run strictly one after another on the shared connection, so their responses
        // cannot interleave. A thrown exception becomes a null response, which means every
        // caller's result is always completed.
        for (command in powerBankCommandChannel) {
            val response = try {
                executePowerBankProtocolCommand(command.data, command.timeout)
            } catch (e: Exception) {
                AppLog.error(TAG, "powerBankProtocolCommandConsumer: 执行命令异常", e)
                null
            }
            command.result.complete(response)
        }
    }

    val isScanning = AtomicBoolean(false)
    val isConnecting = AtomicBoolean(false)

    @Volatile
    var autoReconnectEnabled: Boolean = true
    val productMatcher = ProductMatcher()
    val sessionState = UsbSessionState()
    val lock = Any()
    var receiveBuffer = ByteArrayOutputStream()
    val mutex = Mutex()
    var midiCodec: MidiTransportCodec = MidiTransportCodec.SYSEX_7BIT

    @Volatile
    var lastVendorId: Int = -1

    @Volatile
    var lastProductId: Int = -1

    private suspend fun executePowerBankProtocolCommand(data: ByteArray, timeout: Long): ByteArray? =
        withContext(Dispatchers.IO) {
            // Moves the blocking USB send, sleeps and reads onto the IO dispatcher.
            sendAndReceivePowerBank(data, timeout)
        }

    fun sendAndReceivePowerBank(data: ByteArray, timeoutMs: Long): ByteArray? {
        // A local copy of the connection keeps a concurrent reassignment from changing it partway
        // through the exchange.
        val connection = usbConnection
        if (connection == null) {
            AppLog.error(TAG, "sendAndReceivePowerBank: no USB connection", null)
            return null
        }
        val splitter = FrameSplitter(powerBankProtocolContext.frameSpec)
        val packets: List<ByteArray>
        try {
            // The frame spec splits the payload into packets of at most 64 bytes. If splitting
            // fails, nothing is sent.
            packets = splitter.split(64, data)
        } catch (e: Exception) {
            AppLog.error(TAG, "sendPowerBankData: protocol split failed: ${e.message}", null)
            AppLog.error(TAG, "sendAndReceivePowerBank: send failed", null)
            return null
        }
        AppLog.debug(
            TAG,
            "sendPowerBankData: original=${data.size} bytes, split into ${packets.size} protocol packets"
        )
        for ((index, packet) in packets.withIndex()) {
            val number = index + 1
            AppLog.debug(
                TAG,
                "sendPowerBankData: sending packet[$number/${packets.size}], ${packet.size} bytes: " +
                    PacketLogFormatter.describe(packet, getFrameCodec())
            )
            if (!sendPayload(packet)) {
                AppLog.error(TAG, "sendPowerBankData: failed to send packet[$number]", null)
                AppLog.error(TAG, "sendAndReceivePowerBank: send failed", null)
                return null
            }
            // Waits 20 ms between consecutive packets, with no pause after the last one.
            if (index < packets.size - 1) {
                Thread.sleep(20L)
            }
        }
        AppLog.debug(TAG, "sendPowerBankData: all ${packets.size} packets sent successfully")

        // Without an IN endpoint this returns null, even though the packets have already gone out.
        val endpoint = inEndpoint ?: return null
        val interfaceId = usbInterface?.id ?: 0
        val assembler = powerBankProtocolContext.createAssembler()
        val stream = ByteArrayOutputStream()
        val startTime = System.currentTimeMillis()
        var attempt = 0
        // The deadline is only checked between reads, so a single blocking transfer can run past
        // timeoutMs.
        while (System.currentTimeMillis() - startTime < timeoutMs) {
            attempt++
            val elapsed = System.currentTimeMillis() - startTime
            val hid = isHidMode
            // HID input reports are read 64 bytes at a time, while bulk/interrupt reads take up to
            // 80 bytes.
            val size = if (hid) 64 else 80
            val buffer = ByteArray(size)
            val bytesRead = if (hid) {
                // This is a standard HID GET_REPORT over the control pipe. 160 (0xA0) means
                // device-to-host, class request, interface recipient. Request 1 is GET_REPORT, and
                // 256 puts report type 1 (input) in the high byte with report id 0.
                connection.controlTransfer(160, 1, 256, interfaceId, buffer, size, 5000)
            } else {
                connection.bulkTransfer(endpoint, buffer, size, minOf(5000, 2000))
            }
            if (bytesRead <= 0) {
                val mode = if (isHidMode) "HID_GET_REPORT" else "BULK/INT_IN"
                AppLog.debug(
                    TAG,
                    "readPowerBankResponse: attempt=$attempt, elapsed=${elapsed}ms, mode=$mode" +
                        ", bytesRead=$bytesRead, intf=$interfaceId, epIn=0x" +
                        "%02X".format(endpoint.address)
                )
            }
            if (bytesRead > 0) {
                val chunk = buffer.copyOfRange(0, bytesRead)
                AppLog.debug(
                    TAG,
                    "readPowerBankResponse: USB read $bytesRead bytes: ${PacketLogFormatter.toHex(chunk)}"
                )
                stream.write(chunk)
                // Each chunk is appended to the stream before the assembler tries to pull a whole
                // response from it. A null result means the frame is still incomplete and more
                // reads are needed.
                val response = tryExtractAndAssemble(stream, assembler, 64, SplitLengthMode.PER_SUB_PACKET_SIZE)
                if (response != null) {
                    AppLog.debug(TAG, "readPowerBankResponse: complete response, ${response.size} bytes")
                    return response
                }
            } else if (isHidMode && stream.size() == 0 && !assembler.isAssembling) {
                break
            }
            // Pauses 10 ms between read attempts.
            Thread.sleep(10L)
        }
        AppLog.error(
            TAG,
            "readPowerBankResponse: timeout, bufferSize=${stream.size()}, isAssembling=${assembler.isAssembling}" +
                ", received=${assembler.receivedPackets.size}",
            null
        )
        return null
    }

    fun buildPowerBankFrame(payload: ByteArray): ByteArray {
        // Hands out the current number and advances it under the lock, so two concurrent callers
        // never get the same sequence. The counter wraps at 8 bits, so after 255 the next frame
        // gets 0.
        val sequence = synchronized(this) {
            val current = sequenceNumber
            sequenceNumber = (sequenceNumber + 1) and 0xff
            current
        }
        return getFrameCodec().encode(15, payload, sequence, true)
    }
}
