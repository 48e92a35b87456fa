/*
 * Manages one power bank attached over USB host. A process-wide singleton opens the device either
 * through bulk, interrupt or HID endpoints or through a MIDI SysEx channel, authenticates it with
 * a challenge–response handshake, reads its identity and then keeps its status flows current. A
 * broadcast receiver registered by reset turns attach, detach and permission events into
 * connectAndAuthenticate runs and teardowns. Queued protocol commands pass through commandChannel
 * to one consumer coroutine, which routes each frame by the flags _connecting and _authenticated
 * and by the open connection. Results reach callers through StateFlows, SharedFlows and a
 * per-device thing-model store, and clearDeviceInfoCache plus the disconnect methods reset that
 * shared state.
 */
package com.dratanex.device.usb

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.media.midi.MidiDeviceInfo
import android.os.Build
import android.os.SystemClock
import app.device.factory.ThingCleanSource
import app.device.product.PowerBankModel
import app.device.product.PowerBankModel.PowerBankType
import app.midi.PowerBankNameFilter
import app.midi.SysexCodec
import app.midi.UsbMidiDeviceManager
import command.mapper.toDomainResult
import com.dratanex.care.domain.model.CommandResult
import com.dratanex.care.domain.model.ExceptionHistoryItem
import com.dratanex.care.domain.model.ExceptionHistoryResult
import com.dratanex.care.domain.model.ExceptionSummaryItem
import com.dratanex.care.domain.model.FieldValue
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.devicedatastateport.cleaner.ThingSourceChannel
import com.dratanex.midi.comm.MidiTransportCodec
import com.dratanex.protocol.dynamic.ProtocolSchemeContext
import com.dratanex.protocol.dynamic.frame.FrameAssembler
import com.dratanex.protocol.dynamic.frame.FrameCodec
import com.dratanex.protocol.dynamic.frame.FrameSplitter
import com.dratanex.protocol.dynamic.schema.SchemaManager
import com.dratanex.thingmodel.PowerBankProductConfigs
import com.dratanex.thingmodel.PowerBankThingModelLoader
import com.dratanex.thingmodel.PowerBankThingModelProductConfig
import com.dratanex.thingmodel.ThingModelRuntimeRegistry
import com.dratanex.thingmodel.ThingServiceResult
import com.dratanex.thingmodel.ThingWriteResult
import devicedata.state.DeviceDataStateStore
import formatting.BytesFormatter
import java.io.ByteArrayOutputStream
import java.io.Serializable
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.CRC32
import kotlin.coroutines.resume
import kotlin.time.Duration
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import logging.AppLogger
import protocol.codec.ByteIntCodec
import protocol.codec.TlvParser

/**
 * USB设备管理器
 * 负责处理USB设备的连接、断开和命令发送
 *
 * USB facade: owns the STANDARD_USB/WCH/MIDI transport channels and raw command execution.
 * Handles device connection, endpoint selection and command transmission.
 *
 * Platform-specific: uses UsbDevice, UsbManager, UsbDeviceConnection (Android USB Host API).
 */
@SuppressLint("MissingPermission")
class USBDeviceManager private constructor() {

    companion object {
        private const val TAG = "USBDeviceManager"
        private const val LOG_TAG = TAG

        /**
         * Volatile so that the unlocked read in getInstance sees a fully constructed manager
         * published by another thread. As a public JvmField, any caller can also replace or clear
         * it.
         */
        @Volatile
        @JvmField
        var instance: USBDeviceManager? = null

        @JvmField
        val HEADER_PROBE_BYTES = byteArrayOf(85, -86, 18, 52, 86, 120, -102, -68)

        @JvmField
        val SYSEX_PROBE_BYTES = byteArrayOf(-16, 0, 34, 33, 85, 9, 0, 97, 97, 40, 86, 46, 68, 87, 109, -9)

        /**
         * runPskHandshake appends this 8-byte seed after the 4-byte challenge. The handshake
         * copies exactly 8 bytes from it, so its length must stay 8.
         */
        @JvmField
        val SYNC_HEADER = byteArrayOf(
            0x55.toByte(), 0xAA.toByte(), 0x12, 0x34,
            0x56, 0x78, 0x9A.toByte(), 0xBC.toByte()
        )

        /**
         * onMidiDeviceFound sends this raw, without encodePayload, as the WCH handshake when the
         * MIDI device's display name passes the power bank filter.
         */
        @JvmField
        val FRAME_MARKER = byteArrayOf(
            0xF0.toByte(), 0x00, 0x22, 0x21, 0x55, 0x09, 0x00, 0x61,
            0x61, 0x28, 0x56, 0x2E, 0x44, 0x57, 0x6D, 0xF7.toByte()
        )

        @JvmStatic
        fun getInstance(): USBDeviceManager {
            // Double-checked locking. Once the instance is set, the fast path returns without
            // locking. Inside synchronized the field is read again, so two threads racing past the
            // first check still create only one manager.
            val current = instance
            if (current != null) {
                return current
            }
            return synchronized(this) {
                instance ?: USBDeviceManager().also { instance = it }
            }
        }

        fun get(): USBDeviceManager = getInstance()

        @JvmStatic
        fun getDeviceFromIntent(intent: Intent): UsbDevice? {
            // From API 33 the typed getParcelableExtra is used, because the untyped one is
            // deprecated there. Both read the same "device" extra that USB attach, detach and
            // permission broadcasts carry, and both give null when it is missing.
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
            // A non-numeric value casts to null, and null differs from 0, so a text or enum field
            // counts as non-zero. Example: for fields {status: 0, reason: "busy"} the reason field
            // is returned.
            return result.data.values.firstOrNull { (it.value as? Number)?.toInt() != 0 }
        }

        // The SysEx decoders of the MIDI codecs (the lambda classes ByteArrayFunction, ByteArrayMapper,
        // ByteMapper and ByteFormatter call them).

        /** WCH: F0 <header> 00 <length>, then 3-byte groups carrying two data bytes each, then F7. */
        @JvmStatic
        fun wrapSysexPayload(sysex: ByteArray): ByteArray? {
            // Only PREFIX_ALPHA is accepted as the header; a frame with any other manufacturer
            // prefix returns null.
            val headers = listOf(SysexCodec.PREFIX_ALPHA)
            // The shortest accepted frame is 7 bytes, and the first and last bytes must be the
            // SysEx start and end, compared unsigned through and 0xff.
            if (sysex.size < 7 || (sysex.first().toInt() and 0xff) != 0xF0 || (sysex.last().toInt() and 0xff) != 0xF7) {
                return null
            }
            val end = sysex.size - 1
            // The header must follow F0 directly. The sysex.size - 2 bound excludes F0 and F7, so
            // a header longer than the body is rejected before any index runs out of range.
            val header = headers.firstOrNull { candidate ->
                sysex.size - 2 >= candidate.size && candidate.indices.all { i -> sysex[1 + i] == candidate[i] }
            } ?: return null
            // pos points just past F0, the header, the zero byte and the length byte: 1 +
            // header.size + 2 = header.size + 3.
            var pos = header.size + 3
            if (pos > end || (sysex[header.size + 1].toInt() and 0x7f) != 0) return null
            // The length is a 7-bit value from 0 to 127. An odd length is padded up to the next
            // even number, because each group carries two bytes. Example: dataLength 5 gives
            // paddedLength 6 and 3 groups, so F7 must sit exactly at header.size + 3 + 9.
            val dataLength = sysex[header.size + 2].toInt() and 0x7f
            val paddedLength = if (dataLength % 2 == 0) dataLength else dataLength + 1
            val groups = paddedLength / 2
            // The frame must end exactly at F7: each two-byte pair takes three bytes.
            if (groups * 3 + pos != end) return null
            val out = ByteArrayOutputStream(paddedLength)
            repeat(groups) {
                val low = sysex[pos].toInt() and 0x7f
                val flags = sysex[pos + 1].toInt()
                // Example of one group: low 0x12, flags 0x03 and high 0x34 decode to the bytes
                // 0x92 and 0xB4.
                val high = sysex[pos + 2].toInt() and 0x7f
                // Bit 0 of the flags byte restores bit 7 of the low byte, and bit 1 restores bit 7
                // of the high byte.
                out.write(low or ((flags and 1) shl 7))
                out.write(((flags and 2) shl 6) or high)
                pos += 3
            }
            // copyOf drops the padding byte. With dataLength 5, six bytes are decoded and the
            // sixth is cut off.
            return out.toByteArray().copyOf(dataLength)
        }

        /** Power bank 7-bit SysEx. */
        @JvmStatic
        fun extractSysexFrameB(sysex: ByteArray): ByteArray? =
            if (sysex.size >= 5 && SysexCodec.matchesManufacturer(sysex, sysex.size - 1, SysexCodec.PREFIX_GAMMA)) {
                // Needs at least 5 bytes and a PREFIX_GAMMA manufacturer match, checked up to the
                // last index. SysexCodec's generic decoder then decodes the frame with only that
                // prefix allowed.
                SysexCodec.decodeAcceptedSysex(sysex, listOf(SysexCodec.PREFIX_GAMMA))
            } else {
                null
            }

        /** New power bank 7-bit SysEx. */
        @JvmStatic
        fun extractSysexFrameC(sysex: ByteArray): ByteArray? =
            if (sysex.size >= 5 && SysexCodec.matchesManufacturer(sysex, sysex.size - 1, SysexCodec.PREFIX_ALPHA)) {
                // Same shape as extractSysexFrameB, but for frames carrying PREFIX_ALPHA.
                SysexCodec.decodeAcceptedSysex(sysex, listOf(SysexCodec.PREFIX_ALPHA))
            } else {
                null
            }

        /** Plain 7-bit SysEx of the known manufacturers. */
        @JvmStatic
        fun decodeSysex7Bit(bytes: ByteArray): ByteArray? = SysexCodec.decodeKnownManufacturer(bytes)

        @JvmStatic
        fun hexStringToByteArray(s: String): ByteArray? {
            // Spaces, colons and dashes are removed first, so "0A:FF", "0A FF" and "0A-FF" all
            // parse the same way. An empty or odd-length remainder returns null.
            val hex = s.replace(" ", "").replace(":", "").replace("-", "")
            if (hex.length % 2 != 0 || hex.isEmpty()) {
                return null
            }
            return try {
                val size = hex.length / 2
                val bytes = ByteArray(size)
                for (i in 0 until size) {
                    val start = i * 2
                    // toInt(16) throws NumberFormatException on a non-hex digit, and the catch
                    // below turns that into a logged null. Values 128 to 255 are shifted into the
                    // signed byte range, so "0AFF" yields [10, -1].
                    var value = hex.substring(start, start + 2).toInt(16)
                    if (value >= 128) {
                        value -= 256
                    }
                    bytes[i] = value.toByte()
                }
                bytes
            } catch (e: Exception) {
                AppLogger.error(
                    TAG,
                    "hexStringToByteArray: invalid hex input, length=${hex.length}, error=${e.message}",
                    null
                )
                null
            }
        }

        @JvmStatic
        fun isPowerBankDevice(device: UsbDevice): Boolean {
            // A device without a product name is matched against the empty string, so it passes
            // only if one of the three filters accepts "". This is the only name check used by
            // detectChipChannel, resolveUsbDevice, attach handling and the resume check.
            val productName = device.productName ?: ""
            return PowerBankNameFilter.isPowerBankName(productName) ||
                PowerBankNameFilter.PB_MODEL_PATTERN.containsMatchIn(productName) ||
                PowerBankNameFilter.PB_SHORT_PATTERN.containsMatchIn(productName)
        }

        @JvmStatic
        fun logCommandResult(name: String, result: CommandResult?) {
            // A null or unsuccessful result logs one error line and nothing else.
            if (result == null || !result.success) {
                AppLogger.error(TAG, "[$name] 解析失败或结果为空", null)
                return
            }
            AppLogger.debug(TAG, "[$name] 共 ${result.fieldList.size} 个字段 ↓")
            for (fieldName in result.fieldList) {
                // Only names listed in fieldList are printed, in that order. A listed name that is
                // missing from data is skipped.
                val value = result.data[fieldName] ?: continue
                val unitSuffix = value.unit?.let { " $it" } ?: ""
                val enumSuffix = value.enumName?.let { " ($it)" } ?: ""
                AppLogger.debug(
                    TAG,
                    "  ${value.label}: ${value.display}$unitSuffix$enumSuffix  [${value.tlvType}, ${value.type}]"
                )
            }
        }

        /**
         * 根据设备返回的modelName查找PowerBankType并返回code
         *
         * 按 PowerBankType.javaClass.simpleName 不区分大小写匹配
         *
         * @param modelName 设备返回的型号
         * @return 对应的PowerBankType code，为空或未找到时返回null
         */
        fun resolveModelCode(modelName: String): String? {
            // The name is trimmed and upper-cased, and a blank name returns null before any
            // lookup.
            val upper = modelName.trim().uppercase()
            if (upper.isBlank()) return null

            // Compares against the Kotlin simple class name of each PowerBankType, ignoring case,
            // so a model string equal to a type's class name selects that type. The first match in
            // allTypes wins.
            val matchedType = PowerBankType.allTypes.firstOrNull { type ->
                type.javaClass.simpleName.equals(upper, ignoreCase = true)
            }

            return matchedType?.getCode()
        }

        /**
         * Success always maps to "0". A failure reports the first non-zero field's value as text,
         * or "1" when every field is zero or data is empty. Example: a failed result with {code:
         * 0, err: 7} gives "7".
         */
        fun errorCodeOf(result: CommandResult): String {
            return if (result.success) "0"
            else findFirstNonZeroField(result)?.value?.toString() ?: "1"
        }

        fun errorMessageOf(result: CommandResult): String {
            if (result.success) return ""
            // The fixed fallback text is used when a failed result carries no non-zero field.
            return findFirstNonZeroField(result)?.display ?: "设备返回写入失败"
        }

        fun toResultMap(result: CommandResult): LinkedHashMap<String, Map<String, Any?>> {
            // Flattens each FieldValue to its raw value in data's iteration order. errorCode and
            // errorMessage are added only when the schema did not already return fields with those
            // names.
            return result.data.mapValues<String, FieldValue, Any?> { it.value.value }.toMutableMap().apply {
                // The code is stored as an Int. A success becomes 0, and a failure whose code is
                // non-numeric text becomes 1. Example: a failure whose first non-zero field is
                // "busy" yields errorCode 1 and errorMessage from that field's display.
                if (!containsKey("errorCode")) put("errorCode", errorCodeOf(result).toIntOrNull() ?: if (result.success) 0 else 1)
                if (!containsKey("errorMessage")) put("errorMessage", errorMessageOf(result))
            }.wrapValues()
        }

        fun Map<String, Any?>.wrapValues(): LinkedHashMap<String, Map<String, Any?>> {
            // Each entry becomes {"value": v}, the shape that ThingWriteResult and
            // ThingServiceResult receive. LinkedHashMap keeps the input order.
            val wrapped = LinkedHashMap<String, Map<String, Any?>>()
            for ((k, v) in this) wrapped[k] = mapOf("value" to v)
            return wrapped
        }
    }

    /**
     * The transport in use. currentChannel and executePowerBankProtocolCommand derive it from
     * flags instead of storing it.
     */
    enum class ChipChannel { STANDARD_USB, WCH, MIDI }

    /**
     * Sets how tryExtractPowerBankProtocolPacket cuts middle and end fragments:
     * PER_SUB_PACKET_SIZE uses a fixed sub-packet length, PER_PACKET_LENGTH uses the length in the
     * fragment's header. Start fragments are always cut at the sub-packet size.
     */
    enum class SplitLengthMode {
        PER_SUB_PACKET_SIZE,
        PER_PACKET_LENGTH
    }

    /**
     * One TLV entry as parseTlvs produces it: the numeric type and the raw value bytes.
     */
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

    /**
     * The outcome of endpoint selection in openDevice. outEndpoint is null and isHidMode is true
     * only for the IN-only fallback, which makes sendPayload use HID SET_REPORT control transfers.
     */
    data class EndpointResult(
        val usbInterface: UsbInterface,
        val inEndpoint: UsbEndpoint,
        val outEndpoint: UsbEndpoint?,
        val isHidMode: Boolean
    )

    /**
     * One queued request. The consumer completes result with the response bytes or null, and
     * sendPowerBankFrameAndReceive awaits it.
     */
    class PowerBankProtocolCommand(
        val frame: ByteArray,
        val timeout: Long,
        val result: CompletableDeferred<ByteArray?>
    )

    /**
     * A field is null when the device did not return it, returned it empty, or the query failed.
     */
    data class DeviceIdentity(
        val serialNumber: String?,
        val productModelName: String?,
        val productInternalCode: String?
    )

    // ---- Dependencies ----
    var context: Context? = null
    /**
     * usbManager must be set before connect, getDevices and permission checks; without it they
     * fail or report no devices. context is needed before loadProtocolSchema,
     * configurePowerBankThingModel, reset and permission requests.
     */
    var usbManager: UsbManager? = null
    internal var usbDevice: UsbDevice? = null

    // ---- Standard USB connection ----
    private var connection: UsbDeviceConnection? = null
    /**
     * These four fields and hidMode are assigned together by openDevice after the interfaces are
     * claimed, and cleared together by releaseUsbConnection.
     */
    private var usbInterface: UsbInterface? = null
    private var inEndpoint: UsbEndpoint? = null
    private var outEndpoint: UsbEndpoint? = null

    /** Whether HID mode is used (no OUT endpoint; writes go through controlTransfer) */
    @Volatile
    private var hidMode: Boolean = false
    /**
     * The receive loop that connectViaAutoDetect starts after a standard USB connect. disconnect
     * and a detach of the connected device cancel it.
     */
    private var readJob: Job? = null
    /**
     * The receiver that reset creates and registers for attach, detach and permission broadcasts.
     */
    private var connectionWatcher: BroadcastReceiver? = null

    /**
     * At most one permission request waits at a time, because a second requestPermissionAndWait
     * overwrites this field. handleUsbPermission resumes whichever continuation is stored,
     * whatever device the broadcast names.
     */
    @Volatile
    private var pendingContinuation: CancellableContinuation<Boolean>? = null

    /**
     * Set back to 0 by loadProtocolSchema and by handleDeviceDetached.
     */
    @Volatile
    private var connectionStep: Int = 0

    @Volatile
    private var discoveryJob: Job? = null

    /**
     * The product model string from the identity query. It is set after authentication and cleared
     * on detach.
     */
    @Volatile
    private var cachedProductModel: String? = null

    /** Device path the Activity has handled (set by MainActivity). */
    @Volatile
    var deviceSerial: String? = null

    /**
     * Written through updateSerialNo. handleDeviceDetached clears it together with deviceSerial.
     */
    @Volatile
    var cachedSerialNo: String? = null

    /**
     * Set by addKnownDevice and cleared on detach.
     */
    @Volatile
    var connectionMonitor: USBDeviceIdentity? = null

    /**
     * SystemClock.elapsedRealtime of the last response received by queryAndCache or by the time
     * sync. It is 0 after clearDeviceInfoCache.
     */
    @Volatile
    var lastActivityTime: Long = 0L

    @Volatile
    private var lastAuthPath: String? = null  // 认证成功时的设备路径，checkAndAuthenticateOnResume 用于去重

    /**
     * The device path that passed PSK in connectAndAuthenticate. It is cleared again when that
     * attempt is cancelled or fails with an exception.
     */
    @Volatile
    private var dialogDeviceName: String? = null

    /**
     * The serial number of the last authenticated identity.
     */
    @Volatile
    private var dialogDeviceSerial: String? = null

    // --- 动态协议引擎 ---
    @Volatile
    internal lateinit var powerBankProtocolContext: ProtocolSchemeContext
    /**
     * loadProtocolSchema, every MIDI request and disconnectMidi replace this assembler. Reading it
     * or powerBankProtocolContext before the first loadProtocolSchema throws
     * UninitializedPropertyAccessException. That is why getProtocolContext, fetchAllDeviceInfo and
     * syncDeviceSystemTimeAfterAuth check isInitialized.
     */
    internal lateinit var midiAssembler: FrameAssembler

    // ===== Thing Model Integration =====
    private var productConfig: PowerBankThingModelProductConfig? = null
    /**
     * productConfig, dataStateStore and thingModelSerial are set together by
     * configurePowerBankThingModel and nulled together by clearDeviceInfoCache. While
     * dataStateStore is null, thingModelGateway throws.
     */
    private var dataStateStore: DeviceDataStateStore? = null
    private var thingModelSerial: String? = null

    /**
     * openDevice sets CONNECTED, and so does connectAndAuthenticate for every channel once PSK
     * passes. Queued commands are refused while the state is DISCONNECTED, and polling and
     * exception-history paging run only while it is CONNECTED.
     */
    private val _connectionState = MutableStateFlow(USBConnectionState.DISCONNECTED)
    val connectionState: StateFlow<USBConnectionState> = _connectionState.asStateFlow()
    val connectionStateFlow: StateFlow<USBConnectionState> get() = connectionState

    /**
     * No replay, and DROP_LATEST with 16 slots. tryEmit therefore never fails, but an event is
     * lost when it is emitted with no collector or with 16 undelivered events already queued.
     */
    private val commandFlow = MutableSharedFlow<USBDeviceDiscoveryEvent>(
        replay = 0,
        extraBufferCapacity = 16,
        onBufferOverflow = BufferOverflow.DROP_LATEST,
    )

    /** Discovery events (Authenticated, ConnectionFailed, AuthenticationFailed, DeviceDetached). */
    val deviceState: SharedFlow<USBDeviceDiscoveryEvent> = commandFlow.asSharedFlow()
    val discoveryEvents: SharedFlow<USBDeviceDiscoveryEvent> get() = deviceState

    /**
     * The default overflow policy is SUSPEND. Once 16 events are pending for a slow collector,
     * tryEmit returns false and the Attached, Detached or PermissionResult event is dropped.
     */
    private val activeChannelFlow = MutableSharedFlow<USBDeviceEvent>(extraBufferCapacity = 16)
    val deviceEvents: SharedFlow<USBDeviceEvent> = activeChannelFlow.asSharedFlow()

    /**
     * Raw chunks from startDataReceiveLoop. The flow itself is public and mutable.
     */
    val dataReceivedFlow = MutableSharedFlow<USBDataReceivedEvent>(extraBufferCapacity = 64)

    // 设备信息缓存
    private val _deviceInfo = MutableStateFlow<CommandResult?>(null)
    val deviceInfo: StateFlow<CommandResult?> = _deviceInfo.asStateFlow()
    /**
     * Exposed as deviceStatus and also, as batteryFlow, written directly by CommandResultHandler.
     * clearDeviceInfoCache nulls this and the other result flows.
     */
    private val _battery = MutableStateFlow<CommandResult?>(null)
    val deviceStatus: StateFlow<CommandResult?> = _battery.asStateFlow()
    /**
     * Exposed as userConfig; publishProtocolStatus writes it.
     */
    private val _lastResponse = MutableStateFlow<CommandResult?>(null)
    val userConfig: StateFlow<CommandResult?> = _lastResponse.asStateFlow()
    /**
     * The port status flow, reached inside the module through portFlow.
     */
    private val _lastPortStatus = MutableStateFlow<CommandResult?>(null)
    /** The status query results as CommandResultHandler stores them, the port status as UsbDeviceCallback does. */
    @JvmField val batteryFlow = _battery
    internal val portFlow get() = _lastPortStatus
    /**
     * queryAndCache offers every parsed result here with tryEmit. tryEmit does not wait, so
     * results are dropped when 16 are pending for a slow collector.
     */
    private val _commandResults = MutableSharedFlow<CommandResult>(extraBufferCapacity = 16)
    val commandResults: SharedFlow<CommandResult> = _commandResults.asSharedFlow()

    // Last authenticated device identity.
    private val alarmFlow = MutableStateFlow<USBDeviceIdentity?>(null)

    /** The identity of the authenticated chip; null until authentication and after a detach. */
    val chipStateFlow: StateFlow<USBDeviceIdentity?> = alarmFlow.asStateFlow()
    /**
     * Holds the serial number of the last authenticated identity.
     */
    private val lastCommand = MutableStateFlow("")

    // ---- WCH / MIDI compatibility channel ----
    private val _wchConnectionState = MutableStateFlow(WchConnectionState.CLOSED)
    internal val wchState: MutableStateFlow<WchConnectionState> get() = _wchConnectionState
    /**
     * True while the WCH compatibility channel is open. sendAndReceiveMidiPowerBank accepts
     * requests when this flag or _connecting is true, and closeMidiChannel and detach handling
     * check it.
     */
    @Volatile
    internal var wchOpened: Boolean = false
    /**
     * Receives the log events that emitWchLog emits.
     */
    internal val identityFlow = MutableSharedFlow<WchDeviceEvent>(extraBufferCapacity = 16)
    /**
     * The MIDI port state, kept apart from connectionState. onMidiDeviceFound sets CONNECTED;
     * onMidiConnectError and disconnectMidi set DISCONNECTED.
     */
    private val _midiState = MutableStateFlow(USBConnectionState.DISCONNECTED)
    internal val midiController = UsbMidiDeviceManager().apply {
        // Every raw MIDI frame is logged; each completed SysEx message, decoded for the codec, goes
        // to the protocol frame assembly.
        dataListener = UsbRawDataHandler(1)
        sysExListener = UsbDeviceCallback(this@USBDeviceManager, 0)
        sysExTransform = sysexDecoder(MidiTransportCodec.SYSEX_7BIT)
    }

    /**
     * Becomes true in onMidiDeviceFound. It makes currentChannel and
     * executePowerBankProtocolCommand choose MIDI ahead of every other channel.
     */
    @Volatile
    internal var _connecting = false

    /**
     * Selects WCH in channel routing when _connecting is false. disconnectMidi clears it.
     */
    @Volatile
    private var _authenticated = false
    /**
     * Selects the SysEx encoding in encodePayload and the packet size in chunkSize. disconnectMidi
     * sets it back to SYSEX_7BIT together with the matching decoder.
     */
    internal var midiCodec: MidiTransportCodec = MidiTransportCodec.SYSEX_7BIT
    /**
     * The deferred a waiting MIDI request awaits. sendAndReceiveMidiPowerBank replaces it and the
     * fields below under lock, and disconnectMidi resets them.
     */
    internal var frameJob: CompletableDeferred<ByteArray?>? = null
    /**
     * The unsigned bytes 2 and 3 of the outgoing frame, or -1 when the frame is shorter or no
     * request is pending.
     */
    internal var lastPacketIndex: Int = -1
    internal var expectedSequence: Int = -1
    /**
     * Collects partial MIDI response bytes. Each request replaces it with a fresh stream.
     */
    internal var responseBuffer = ByteArrayOutputStream()
    /**
     * Lets only one MIDI exchange run at a time, so a second caller waits instead of replacing
     * frameJob in the middle of a request.
     */
    private val powerBankMidiMutex = Mutex()

    // ---- 后台命令与状态轮询 ----
    private val commandScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Unlimited capacity, so send never suspends and commands queue without bound while the
     * consumer is busy.
     */
    private val commandChannel = Channel<PowerBankProtocolCommand>(Channel.UNLIMITED)
    private var connectionJob: Job? = null  // 后台状态轮询任务

    // Set once the USB broadcast receiver has been registered.
    private val closing = AtomicBoolean(false)

    // Set while a device discovery or connection is running.
    private val connecting = AtomicBoolean(false)

    /** 是否启用自动发现；为 false 时 checkAndAuthenticateOnResume 直接跳过。 */
    @Volatile
    var autoDiscoveryEnabled: Boolean = false

    /**
     * The monitor that guards frameJob, lastPacketIndex, expectedSequence, responseBuffer and
     * midiAssembler.
     */
    internal val lock = Any()

    /**
     * The frame sequence, 0 to 255. buildPowerBankFrame reads and advances it, and
     * clearDeviceInfoCache resets it, both under this object's monitor.
     */
    @Volatile
    private var sequenceNumber: Int = 0

    // Runs queued power-bank commands one at a time and hands each response back to its caller.
    private val powerBankProtocolCommandConsumer: Job = commandScope.launchCoroutine(Dispatchers.IO) {
        // Starts at construction and handles commands strictly in arrival order, so only one
        // queued frame is in flight at a time. The loop ends only when the channel is closed or
        // commandScope is cancelled.
        for (command in commandChannel) {
            // Any exception becomes a null response, CancellationException included because it is
            // an Exception, so the waiting caller is always released.
            val response = try {
                executePowerBankProtocolCommand(command.frame, command.timeout)
            } catch (e: Exception) {
                AppLogger.error(TAG, "powerBankProtocolCommandConsumer: 执行命令异常", e)
                null
            }
            command.result.complete(response)
        }
    }

    /**
     * Throws UninitializedPropertyAccessException until loadProtocolSchema has run.
     */
    val frameCodec: FrameCodec
        get() = powerBankProtocolContext.frameCodec

    /**
     * Usable only after configurePowerBankThingModel and until clearDeviceInfoCache.
     */
    val thingModelGateway: DeviceDataStateStore
        get() = dataStateStore ?: error("USB PowerBank thing model gateway is not ready. Authenticate USB device first.")

    fun getProtocolContext(): ProtocolSchemeContext? =
        if (::powerBankProtocolContext.isInitialized) powerBankProtocolContext else null

    // ========================================================================================
    // Connection
    // ========================================================================================

    /**
     * Connects to a single USB device, giving up after [timeout].
     */
    suspend fun connect(device: UsbDevice, timeout: Duration): Result<Unit> = connect(device, timeout.inWholeMilliseconds)

    /**
     * Waits at most 30 s for the permission dialog.
     */
    suspend fun connect(device: UsbDevice): Result<Unit> = connect(device, 30_000L)

    suspend fun connect(device: UsbDevice, timeoutMs: Long): Result<Unit> {
        // Without a UsbManager nothing is touched, and the connection state stays as it was.
        val mgr = usbManager ?: return Result.failure(Exception("UsbManager not available, call init() first"))

        // 已连接且是同一设备 → 返回失败
        if (isConnected()) {
            // A device with the same path that is already connected is refused. A different device
            // replaces the current one, which is disconnected first.
            if (usbDevice?.deviceName == device.deviceName) {
                return Result.failure(Exception("Device already connected"))
            }
        }

        // 已连接其他设备 → 先断开
        if (isConnected()) {
            disconnect()
        }

        // Collectors see CONNECTING while permission is awaited. Every failure path below sets
        // DISCONNECTED again.
        _connectionState.value = USBConnectionState.CONNECTING

        try {
            // Check permission
            if (!hasUsbPermission(device)) {
                AppLogger.debug(LOG_TAG, "connect: no permission, requesting...")
                // Only the permission wait is bounded by timeoutMs. On timeout withTimeoutOrNull
                // cancels the continuation, which clears pendingContinuation, and the result
                // counts as denied. Example: with the 30 s default and no answer from the user,
                // connect fails with "USB permission denied" after 30 s.
                val granted = withTimeoutOrNull(timeoutMs) { requestPermissionAndWait(device) } ?: false

                if (!granted) {
                    _connectionState.value = USBConnectionState.DISCONNECTED
                    return Result.failure(Exception("USB permission denied"))
                }
            }
        } catch (e: Exception) {
            AppLogger.error(LOG_TAG, "connect: exception: ${e.message}", null)
            _connectionState.value = USBConnectionState.DISCONNECTED
            return Result.failure(e)
        }

        // Opening and claiming have no time limit. On success openDevice sets CONNECTED itself.
        return try {
            openDevice(mgr, device)
        } catch (e: Exception) {
            AppLogger.error(LOG_TAG, "connect: exception: ${e.message}", null)
            _connectionState.value = USBConnectionState.DISCONNECTED
            Result.failure(e)
        }
    }

    private suspend fun requestPermissionAndWait(device: UsbDevice): Boolean {
        // The continuation is stored before the request goes out, so handleUsbPermission can find
        // it however fast the broadcast arrives.
        return suspendCancellableCoroutine { continuation ->
            pendingContinuation = continuation
            continuation.invokeOnCancellation { pendingContinuation = null }

            val manager = usbManager ?: return@suspendCancellableCoroutine
            val ctx = context ?: return@suspendCancellableCoroutine

            // setPackage makes the broadcast explicit to this app, where the receiver registered
            // by reset listens for this action.
            val permissionIntent = Intent("com.dratanex.device.USB_PERMISSION").apply { setPackage(ctx.packageName) }
            // From S on, FLAG_MUTABLE is needed because the system adds the device and
            // EXTRA_PERMISSION_GRANTED extras to this intent. FLAG_UPDATE_CURRENT reuses one
            // PendingIntent for request code 0.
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

    /**
     * Detects the chip channel of the attached USB devices and connects over it.
     * For standard USB the device is picked by [deviceUniqueCode] (serial number or device id),
     * and the receive loop is started once the connection succeeds.
     */
    suspend fun connectViaAutoDetect(deviceUniqueCode: String): Result<Unit> = withContext(Dispatchers.IO) {
        AppLogger.d("USBDeviceManager", "connectViaAutoDetect: uniqueCode=$deviceUniqueCode")

        // Any active channel counts as success, even if it belongs to a different device than
        // deviceUniqueCode names.
        if (currentChannel() != null) {
            AppLogger.d("USBDeviceManager", "connectViaAutoDetect: already connected, channel=${currentChannel()}")
            return@withContext Result.success(Unit)
        }

        // detectChipChannel returns MIDI for any supported name and null otherwise. The error text
        // tells "no device" apart from "N devices, none supported"; for example, two unsupported
        // devices produce the second message with the count 2.
        val detectedChipType = detectChipChannel(null)
        if (detectedChipType == null) {
            val connectedCount = getDevices().size
            val errorMessage = if (connectedCount == 0) {
                "未检测到 USB 设备"
            } else {
                "已连接的 $connectedCount 个 USB 设备均不在支持列表中"
            }
            return@withContext Result.failure(Exception(errorMessage))
        }

        // Identify which device to connect
        val allDevices = getDevices()
        // The first supported device in device-list order. Only the MIDI branch uses it.
        val supportedDevice = allDevices.values.firstOrNull { isPowerBankDevice(it) }

        AppLogger.d("USBDeviceManager", "connectViaAutoDetect: detected chip=$detectedChipType")

        when (detectedChipType) {
            ChipChannel.WCH -> connectViaWch()

            ChipChannel.MIDI -> {
                supportedDevice?.let { connectViaMidi(it) } ?: Result.failure(Exception("未找到匹配的 USB 设备"))
            }

            // Standard USB: pick the matching device, connect, then start receiving
            ChipChannel.STANDARD_USB -> {
                // The standard USB branch resolves the device by uniqueCode instead of taking the
                // first supported device.
                val device = resolveUsbDevice(allDevices, deviceUniqueCode)
                    ?: return@withContext Result.failure(
                        Exception("未找到匹配的 USB 设备, uniqueCode=$deviceUniqueCode")
                    )
                val result = connect(device)
                if (result.isSuccess) {
                    // Receiving starts only after a successful standard USB connect. The MIDI and
                    // WCH branches start no read loop here.
                    readJob = commandScope.launchCoroutine { startDataReceiveLoop(this) }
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
        // Only devices that pass isPowerBankDevice are candidates. The checks below run in order:
        // reuse the open device, match the serial, match the numeric id, take a sole candidate.
        val candidates = devices.values.filter { isPowerBankDevice(it) }
        if (candidates.isEmpty()) {
            AppLogger.d("USBDeviceManager", "resolveUsbDevice: no supported device name found among ${devices.size} devices")
            return null
        }

        val current = usbDevice
        // Reusing the open device avoids a reconnect while it is still in the device list.
        if (current != null && isConnected() && candidates.any { it.deviceName == current.deviceName }) {
            AppLogger.d("USBDeviceManager", "resolveUsbDevice: reusing connected device=${current.productName}")
            return current
        }

        if (uniqueCode.isNotEmpty()) {
            val bySerial = candidates.firstOrNull { device ->
                // Reading the serial number needs permission
                try {
                    device.serialNumber == uniqueCode
                } catch (e: SecurityException) {
                    false
                }
            }
            if (bySerial != null) {
                AppLogger.d("USBDeviceManager", "resolveUsbDevice: matched by serialNumber=$uniqueCode")
                return bySerial
            }

            // A numeric code is also tried as the Android deviceId. Example: "1003" that matches
            // no serial selects the candidate with deviceId 1003.
            val deviceId = uniqueCode.toIntOrNull()
            if (deviceId != null) {
                val byId = candidates.firstOrNull { it.deviceId == deviceId }
                if (byId != null) {
                    AppLogger.d("USBDeviceManager", "resolveUsbDevice: matched by deviceId=$deviceId")
                    return byId
                }
            }
        }

        // With two or more candidates and no match, null is returned rather than picking one.
        return if (candidates.size == 1) {
            val only = candidates.first()
            AppLogger.d("USBDeviceManager", "resolveUsbDevice: single candidate, using ${only.productName}")
            only
        } else {
            AppLogger.d("USBDeviceManager", "resolveUsbDevice: no matching device among ${candidates.size} candidates")
            null
        }
    }

    /**
     * Dispatches to the opener for the channel that detectChipChannel chose.
     */
    private suspend fun connectViaChannel(channel: ChipChannel, device: UsbDevice): Result<Unit> =
        when (channel) {
            ChipChannel.WCH -> connectViaWch()
            ChipChannel.MIDI -> connectViaMidi(device)
            ChipChannel.STANDARD_USB -> connect(device)
        }

    internal suspend fun connectViaMidi(device: UsbDevice?): Result<Unit> =
        withContext(Dispatchers.IO) {
            // runCatching turns failed checks and openDevice errors into Result.failure carrying
            // the message. It also catches CancellationException.
            runCatching {
                val manager = checkNotNull(usbManager) { "usb manager not initialized" }
                checkNotNull(device) { "no usb device for midi channel" }
                check(manager.hasPermission(device)) { "no usb permission for midi device" }
                // Reached only when a manager is set and permission is granted; the device is
                // opened through the USB host API (endpoints, claimed interface).
                openDevice(manager, device).getOrThrow()
            }
        }

    /**
     * 通过WCH通道打开MIDI连接
     */
    suspend fun connectViaWch(): Result<Unit> {
        // The zero vendor and product ids are passed through as given. Only success or the failure
        // cause is kept.
        val openResult = openWchDevice(0, 0)
        if (openResult.isSuccess) return Result.success(Unit)
        return Result.failure(openResult.exceptionOrNull() ?: Exception("WCH MIDI open failed"))
    }

    suspend fun openWchDevice(vendorId: Int, productId: Int): Result<Unit> =
        withContext(Dispatchers.IO) {
            // map { } drops the opener's value, so only success or failure remains.
            WchOpener(this@USBDeviceManager).open().map { }
        }

    /**
     * Open USB device.
     */
    internal fun openDevice(usbManager: UsbManager, device: UsbDevice): Result<Unit> {
        // A null connection, for example with no permission or with the device gone, fails at once
        // and sets DISCONNECTED.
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

        // Every interface and endpoint is logged and classified in one pass. Each category keeps
        // only the first endpoint it finds.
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
                    // The data interface is the one holding the first bulk IN endpoint. A bulk OUT
                    // sets it only while no IN has been seen, so IN and OUT can sit on different
                    // interfaces, and only the IN's interface is claimed as data.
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
                    // Every IN endpoint, bulk and interrupt included, is a fallback candidate. The
                    // fallback is used only when neither complete pair exists.
                    if (fallbackInEp == null) { fallbackInterface = usbInterface; fallbackInEp = ep }
                }
            }
        }

        // Choose interface/endpoints: Bulk first, then Interrupt, then a lone IN endpoint
        val result = if (foundUsbInterface != null && foundInEp != null && foundOutEp != null) {
            // Priority is a bulk IN+OUT pair, then an interrupt IN+OUT pair, then a lone IN
            // endpoint. The interrupt pair keeps isHidMode false, so reads and writes use
            // bulkTransfer on those endpoints; only the IN-only case switches to HID control
            // transfers.
            EndpointResult(usbInterface = foundUsbInterface, inEndpoint = foundInEp, outEndpoint = foundOutEp, isHidMode = false)
        } else if (foundHidInterface != null && foundHidInEp != null && foundHidOutEp != null) {
            EndpointResult(usbInterface = foundHidInterface, inEndpoint = foundHidInEp, outEndpoint = foundHidOutEp, isHidMode = false)
        } else if (fallbackInEp != null && fallbackInterface != null) {
            EndpointResult(usbInterface = fallbackInterface, inEndpoint = fallbackInEp, outEndpoint = null, isHidMode = true)
        } else {
            null
        }

        if (result == null) {
            // The connection is closed on failure so that no device handle stays open.
            conn.close()
            _connectionState.value = USBConnectionState.DISCONNECTED
            return Result.failure(Exception("No suitable USB endpoints found"))
        }

        val usbInterface = result.usbInterface
        val inEndpoint = result.inEndpoint
        val outEndpoint = result.outEndpoint
        val isHidMode = result.isHidMode

        // Claim all CDC Control interfaces other than the data interface
        for (i in 0 until device.interfaceCount) {
            val iface = device.getInterface(i)
            // CDC communication interfaces other than the data interface are claimed with force =
            // true, which detaches any kernel driver bound to them.
            if (iface.interfaceClass == UsbConstants.USB_CLASS_COMM && iface != usbInterface) {
                conn.claimInterface(iface, true)
                AppLogger.d(TAG, "openDevice: claimed CDC Control interface[$i]")
            }
        }

        // Claim data interface
        conn.claimInterface(usbInterface, true)

        // The fields are published only after the interfaces are claimed, so other methods never
        // see a connection without its endpoints.
        usbDevice = device
        connection = conn
        this.usbInterface = usbInterface
        this.inEndpoint = inEndpoint
        this.outEndpoint = outEndpoint
        this.hidMode = isHidMode

        // CONNECTED is set before the serial is read, because a failed serial read does not undo
        // the connection.
        _connectionState.value = USBConnectionState.CONNECTED

        // Reading the serial may throw SecurityException; the serial is then unknown
        val devSerial: String? = try {
            conn.serial ?: device.serialNumber
        } catch (e: SecurityException) {
            null
        }

        AppLogger.e(TAG, "openDevice: connected, product=${device.productName}, deviceId=${device.deviceId}, " +
            "deviceName=${BytesFormatter.formatDeviceName(device.deviceName)}, serial=${BytesFormatter.formatSerial(devSerial)}")
        val mode = if (isHidMode) "HID" else "BULK/INT"
        val pipeIn = "0x" + "%02X".format(inEndpoint.address)
        val pipeOut = outEndpoint?.let { "0x" + "%02X".format(it.address) } ?: "controlTransfer"
        AppLogger.e(TAG, "openDevice: mode=$mode, IN=$pipeIn, OUT=$pipeOut")

        return Result.success(Unit)
    }

    /**
     * Reflects connectionState only, which connectAndAuthenticate also sets for MIDI connections.
     */
    fun isConnected(): Boolean {
        return _connectionState.value == USBConnectionState.CONNECTED
    }

    /**
     * Also true while a discovery or connection attempt is running.
     */
    fun isAvailable(): Boolean = isConnected() || _authenticated || connecting.get()

    fun getDevices(): Map<String, UsbDevice> {
        // Keyed by device path. The map is empty when no UsbManager is set.
        return usbManager?.deviceList.orEmpty()
    }

    fun addKnownDevice(identity: USBDeviceIdentity) {
        connectionMonitor = identity
    }

    /**
     * Returns false when no UsbManager is set.
     */
    fun hasUsbPermission(device: UsbDevice): Boolean = usbManager?.hasPermission(device) == true

    fun getDeviceInfoFlow(): StateFlow<CommandResult?> = deviceInfo

    fun updateSerialNo(s: String?) {
        cachedSerialNo = s
    }

    fun updateDeviceSerial(s: String?) {
        deviceSerial = s
    }

    // ========================================================================================
    // Channels
    // ========================================================================================

    fun currentChannel(): ChipChannel? {
        // Fixed priority: the MIDI flag, then the WCH flag, then an open standard USB connection.
        // Example: with _connecting true and a bulk connection also open, MIDI is reported.
        if (_connecting) return ChipChannel.MIDI
        if (_authenticated) return ChipChannel.WCH
        if (isConnected()) return ChipChannel.STANDARD_USB
        return null
    }

    fun detectChipChannel(device: UsbDevice? = null): ChipChannel? {
        // When a device is given, only that device is checked; otherwise every attached device is
        // checked in list order.
        val devices = if (device != null) listOf(device) else getDevices().values
        for (d in devices) {
            val productName = d.productName ?: ""
            AppLogger.d(TAG, "detectChipChannel: scanning productName=$productName")
            val nameMatched = isPowerBankDevice(d)
            // Every supported name yields MIDI, so this method returns only MIDI or null.
            if (nameMatched) {
                AppLogger.d(TAG, "detectChipChannel: matched supported device name, route to MIDI")
                return ChipChannel.MIDI  // 所有支持的设备统一走 MIDI 通道
            }
        }
        AppLogger.d(TAG, "detectChipChannel: no supported device name matched among ${devices.size} devices, ignoring")
        return null
    }

    /**
     * 断开指定通道的连接
     */
    fun disconnectChannel(channel: ChipChannel) {
        when (channel) {
            ChipChannel.STANDARD_USB -> closeMidiChannel()
            ChipChannel.WCH -> disconnectMidi()
            ChipChannel.MIDI -> disconnect()
        }
    }

    /**
     * Returns a closure with a fixed 10 s timeout that sends directly, bypassing commandChannel.
     * connectAndAuthenticate uses it for the handshake and the identity query.
     */
    fun getSendAndReceiveForChannel(channel: ChipChannel): suspend (ByteArray) -> ByteArray? = when (channel) {
        ChipChannel.STANDARD_USB,
        ChipChannel.WCH -> { bytes ->
            sendAndReceiveMidiPowerBank(
                bytes,
                10000L,
            )
        }

        ChipChannel.MIDI -> { bytes ->
            sendAndReceivePowerBank(
                bytes,
                10000L,
            )
        }
    }

    /**
     * Tears down only the standard USB side and its read loop; the MIDI flags are left as they
     * are.
     */
    fun disconnect() {
        AppLogger.d(TAG, "disconnect: releasing USB connection")
        readJob?.cancel()
        readJob = null
        releaseUsbConnection()
        _connectionState.value = USBConnectionState.DISCONNECTED
    }

    fun disconnectMidi() {
        // Does nothing unless the MIDI channel is up or connecting.
        if (!_connecting && _midiState.value != USBConnectionState.CONNECTING) return
        AppLogger.d(TAG, "midi: disconnecting")
        midiController.disconnect(false)
        // Failing the pending deferred makes a waiting sendAndReceiveMidiPowerBank throw at once
        // instead of waiting for its timeout. The assembler reset reads powerBankProtocolContext,
        // so this must not run before loadProtocolSchema.
        synchronized(lock) {
            frameJob?.completeExceptionally(Exception("MIDI disconnected"))
            frameJob = null
            lastPacketIndex = -1
            expectedSequence = -1
            responseBuffer = ByteArrayOutputStream()
            midiAssembler = powerBankProtocolContext.createFrameAssembler()
        }
        _connecting = false
        midiCodec = MidiTransportCodec.SYSEX_7BIT
        // The decoder is reset together with midiCodec so that decoding matches encoding on the
        // next connection.
        midiController.sysExTransform = sysexDecoder(midiCodec)
        _authenticated = false
        _wchConnectionState.value = WchConnectionState.CLOSED
        _midiState.value = USBConnectionState.DISCONNECTED
    }

    /** 关闭 MIDI 兼容通道 */
    fun closeMidiChannel() {
        // Returns early when neither WCH nor MIDI is open. wchOpened is cleared before
        // disconnectMidi runs.
        if (!wchOpened && !_connecting) return
        wchOpened = false
        disconnectMidi()
        AppLogger.debug(LOG_TAG, "wch: MIDI compatibility channel closed")
        emitWchLog("设备已关闭")
        _wchConnectionState.value = WchConnectionState.CLOSED
    }

    fun emitWchLog(message: String) {
        // The flow has a small buffer, so tryEmit never suspends. The event is dropped when the
        // buffer is full.
        identityFlow.tryEmit(WchDeviceEvent.Log(message))
    }

    /**
     * Errors from release and close are only logged, and the fields are cleared either way.
     * connectionState is left for the caller to set.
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

    fun close() {
        // Tears down whichever channel is active, then always sets DISCONNECTED and forgets
        // lastAuthPath, so the same path can be authenticated again on resume. It also clears the
        // caches and emits DeviceDetached, even when no channel was active.
        val channel = currentChannel()
        AppLogger.log("USBDeviceManager", "disconnectActiveChannel: channel=$channel")
        when (channel) {
            ChipChannel.STANDARD_USB -> { closeMidiChannel(); disconnect() }
            ChipChannel.WCH -> disconnectMidi()
            ChipChannel.MIDI -> disconnect()
            null -> AppLogger.log("USBDeviceManager", "disconnectActiveChannel: no active channel")
        }
        _connectionState.value = USBConnectionState.DISCONNECTED
        lastAuthPath = null
        clearDeviceInfoCache()
        commandFlow.tryEmit(USBDeviceDiscoveryEvent.DeviceDetached)
        AppLogger.log(
            "USBDeviceManager",
            "disconnectActiveChannel: connectionState=DISCONNECTED, lastAuthenticatedDevicePath cleared"
        )
    }

    // ========================================================================================
    // USB broadcasts: attach, detach, permission
    // ========================================================================================

    fun reset() {
        // Registration happens once: closing is set after a successful register and blocks later
        // calls. Without a context nothing is registered and the flag stays false, so a later call
        // can retry.
        if (this.closing.get()) return
        val ctx = this.context ?: return
        // The receiver dispatches the three actions in the filter below and ignores any other
        // action.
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
        // From API 33 this runtime receiver is registered with RECEIVER_NOT_EXPORTED, so other
        // apps cannot send broadcasts to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(this.connectionWatcher, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            ctx.registerReceiver(this.connectionWatcher, filter)
        }
        this.closing.set(true)
        AppLogger.d("USBDeviceManager", "registerReceiver: USB broadcast receiver registered")
    }

    private fun handleUsbPermission(device: UsbDevice?, granted: Boolean) {
        // The granted extra can be false while permission is in fact held, so hasUsbPermission is
        // consulted as well.
        val actualGranted = granted || (device != null && hasUsbPermission(device))
        AppLogger.d("USBDeviceManager", "handleUsbPermission: granted=$actualGranted, device=${device?.productName}")
        // The stored continuation is resumed once and then cleared; the isActive check skips one
        // already cancelled by a timeout. The event is emitted even when no request was waiting.
        pendingContinuation?.let { cb -> if (cb.isActive) cb.resume(actualGranted); pendingContinuation = null }
        activeChannelFlow.tryEmit(USBDeviceEvent.PermissionResult(actualGranted, device))
    }

    private fun handleDeviceAttached(device: UsbDevice?) {
        AppLogger.d("USBDeviceManager", "handleDeviceAttached: device=${device?.productName}")
        activeChannelFlow.tryEmit(USBDeviceEvent.Attached(device))
        // Attached is always emitted first. Discovery runs only when it is enabled, the name is
        // supported and no attempt is running.
        if (!autoDiscoveryEnabled) {
            AppLogger.d("USBDeviceManager", "handleDeviceAttached: auto discovery disabled, only emit attached event")
            return
        }
        if (device == null) return
        if (!isPowerBankDevice(device)) {
            AppLogger.d("USBDeviceManager", "handleDeviceAttached: unsupported device name, ignoring device=${device.productName}")
            return
        }
        if (connecting.get()) {
            AppLogger.d("USBDeviceManager", "handleDeviceAttached: discovery already in progress, skip")
            return
        }

        // Any earlier discovery job is cancelled so only one connectAndAuthenticate runs at a
        // time.
        discoveryJob?.cancel()
        // The earlier job is cancelled before a new one is launched. The compare-and-set on
        // connecting in connectAndAuthenticate is still what stops two attempts from running
        // together.
        discoveryJob = commandScope.launchCoroutine {
            DeviceAttachedHandler(this@USBDeviceManager, device).run()
        }
    }

    private fun handleDeviceDetached(device: UsbDevice?) {
        AppLogger.d("USBDeviceManager", "handleDeviceDetached: device=${device?.productName}")
        // A detach first stops any discovery and clears the connecting flag, then decides what to
        // release.
        discoveryJob?.cancel()
        discoveryJob = null
        connecting.set(false)
        // The standard connection is released when the broadcast names no device or names the
        // connected device's path.
        if (connection != null && (device == null || device.deviceName == usbDevice?.deviceName)) {
            readJob?.cancel()
            readJob = null
            releaseUsbConnection()
        }
        // A connection still open here means a different device was detached, so only Detached is
        // emitted and no state is cleared. Example: with device A connected, detaching B leaves
        // A's connection, flows and identity intact.
        if (connection != null) {
            activeChannelFlow.tryEmit(USBDeviceEvent.Detached(device))
            return
        }
        if (wchOpened) {
            AppLogger.d("USBDeviceManager", "handleDeviceDetached: closing WCH channel")
            closeMidiChannel()
        }
        if (_connecting) {
            AppLogger.d("USBDeviceManager", "handleDeviceDetached: disconnecting MIDI channel")
            disconnectMidi()
        }
        // Identity and cached info are cleared on every detach that gets here, including
        // detaches of other devices while no USB connection is open.
        _connectionState.value = USBConnectionState.DISCONNECTED
        connectionStep = 0
        cachedProductModel = null
        deviceSerial = null
        cachedSerialNo = null
        connectionMonitor = null
        lastAuthPath = null
        clearDeviceInfoCache()
        activeChannelFlow.tryEmit(USBDeviceEvent.Detached(device))
        commandFlow.tryEmit(USBDeviceDiscoveryEvent.DeviceDetached)
    }

    /**
     * Activity onResume 时调用。
     * 检查是否有已插入但尚未处理的设备需要连接认证。
     *
     * 判定规则：自动发现已启用
     *         && device 物理存在（getDevices() 中有支持的设备）
     *         && 当前 connectionState != CONNECTED 且未在发现中
     *         && 设备路径既非 Activity 已处理的路径，也非上次认证成功的路径
     *         → 触发连接认证流程
     */
    suspend fun checkAndAuthenticateOnResume(handledDevicePath: String?) {
        // ── 诊断信息 ──────────────────────────────────────────────────
        AppLogger.debug(LOG_TAG, "checkAndAuthenticateOnResume: handledDevicePath=$handledDevicePath, connState=${_connectionState.value}, lastAuthPath=$lastAuthPath, dialogPath=$dialogDeviceName, dialogSN=$cachedSerialNo")

        // 自动发现未启用 → 跳过
        if (!autoDiscoveryEnabled) {
            // The checks run in order: auto discovery enabled, a device present, not connected, no
            // attempt running, path not handled by the Activity, path not the last authenticated
            // one.
            AppLogger.debug(LOG_TAG, "checkAndAuthenticateOnResume: auto discovery disabled, skip")
            return
        }

        // ── 0. 遍历 USB 设备：是否有支持的设备物理存在？ ──
        val attachedDevice = getDevices().values.firstOrNull { d -> isPowerBankDevice(d) }
        AppLogger.debug(LOG_TAG, "checkAndAuthenticateOnResume attachedDevice=${attachedDevice?.deviceName}")
        // A leftover CONNECTED state with no supported device attached is torn down through close.
        if (attachedDevice == null) {
            AppLogger.debug(LOG_TAG, "checkAndAuthenticateOnResume: no USB device attached")
            // 物理设备已不存在但连接状态残留 → 清理
            if (_connectionState.value == USBConnectionState.CONNECTED) {
                AppLogger.debug(LOG_TAG, "checkAndAuthenticateOnResume: no USB device attached but state connected, disconnecting")
                close()
            }
            return
        }

        // ── 1. 设备已是连接状态 → 跳过 ──
        if (_connectionState.value == USBConnectionState.CONNECTED) {
            AppLogger.debug(LOG_TAG, "checkAndAuthenticateOnResume: device already connected, skip")
            return
        }

        // ── 1.5 发现/连接进行中 → 跳过，防竞态 ──
        if (connecting.get()) {
            AppLogger.debug(LOG_TAG, "checkAndAuthenticateOnResume: discovery in progress, skip")
            return
        }

        // ── 2. 路径去重 ──
        // 优先检查与 Activity 跟踪的设备路径相同 → Activity 已处理
        if (attachedDevice.deviceName == handledDevicePath) {
            AppLogger.debug(LOG_TAG, "checkAndAuthenticateOnResume: same device path (Activity handled), skip: ${attachedDevice.deviceName}")
            return
        }
        // 次优先：与上次认证成功的路径相同 → 已成功认证过
        if (attachedDevice.deviceName == lastAuthPath) {
            AppLogger.debug(LOG_TAG, "checkAndAuthenticateOnResume: device already authenticated, skip: ${attachedDevice.deviceName}")
            return
        }

        // ── 3. 所有检查通过且设备有产品名 → 此设备需要认证 ──
        AppLogger.debug(LOG_TAG, "checkAndAuthenticateOnResume: unhandled device: ${attachedDevice.productName ?: return}, path=${attachedDevice.deviceName}")
        // Runs in the caller's coroutine, so the caller stays suspended until authentication
        // completes or fails.
        connectAndAuthenticate(attachedDevice)
    }

    // ========================================================================================
    // Connect + PSK authentication + identity
    // ========================================================================================

    internal suspend fun connectAndAuthenticate(device: UsbDevice) {
        // Guard against concurrent connection attempts.
        if (!connecting.compareAndSet(false, true)) {
            // The compare-and-set is the single gate: concurrent callers return here while one
            // attempt runs, and the finally block opens the gate again.
            AppLogger.w(TAG, "connectAndAuthenticate: already in progress, skip")
            return
        }
        // The product name falls back to "Unknown" for events and logs.
        val productName = device.productName ?: "Unknown"
        val devicePath = device.deviceName

        var resolvedChannel: ChipChannel? = null
        try {
            AppLogger.i(TAG, "connectAndAuthenticate: start, product=$productName, path=${BytesFormatter.formatPath(devicePath)}")
            // Polling is stopped first so that it cannot queue frames during the handshake.
            stopStatusPolling()
            // Loads the default schema so that frameCodec exists for the handshake;
            // configurePowerBankThingModel later loads the product's own schema. A missing context
            // or a bad schema throws, which ends up as ConnectionFailed.
            loadProtocolSchema("protocol-schema/powerbank-schema-2.3.3.json")

            // Only a device without a supported name is refused here, with a ConnectionFailed
            // event.
            val channel = detectChipChannel(device) ?: run {
                // Only the unsupported USB device is refused.
                AppLogger.w(TAG, "connectAndAuthenticate: unsupported device name, skip device=$productName")
                commandFlow.tryEmit(USBDeviceDiscoveryEvent.ConnectionFailed(productName, "不支持的设备名称"))
                return
            }
            resolvedChannel = channel
            AppLogger.i(TAG, "connectAndAuthenticate: detected chip channel=$channel")

            // Open the physical USB channel selected for this device.
            val connectResult = connectViaChannel(channel, device)
            // A failed connect emits ConnectionFailed without any teardown.
            if (connectResult.isFailure) {
                val msg = connectResult.exceptionOrNull()?.message ?: "Unknown error"
                AppLogger.e(TAG, "connectAndAuthenticate: connect failed ($channel): $msg")
                commandFlow.tryEmit(USBDeviceDiscoveryEvent.ConnectionFailed(productName, msg))
                return
            }
            AppLogger.i(TAG, "connectAndAuthenticate: connected via $channel")

            // Give the MIDI port time to become ready before authenticating.
            if (channel == ChipChannel.MIDI) {
                AppLogger.w(TAG, "connectAndAuthenticate: waiting 500ms for MIDI port ready")
                // The MIDI channel gets 500 ms before the first handshake frame.
                delay(500L)
            }

            // The closure sends directly with a 10 s timeout, outside commandChannel.
            val sendAndReceive = getSendAndReceiveForChannel(channel)

            val authResult = performPskAuthentication(sendAndReceive)
            if (authResult.isFailure) {
                val msg = authResult.exceptionOrNull()?.message ?: "Unknown error"
                AppLogger.e(TAG, "connectAndAuthenticate: PSK auth failed ($channel): $msg")
                // A failed handshake closes the channel and emits AuthenticationFailed, which is a
                // separate event from ConnectionFailed.
                disconnectChannel(channel)
                commandFlow.tryEmit(USBDeviceDiscoveryEvent.AuthenticationFailed(productName, msg))
                return
            }
            AppLogger.i(TAG, "connectAndAuthenticate: PSK auth passed ($channel)")

            dialogDeviceName = devicePath
            // CONNECTED is set before the identity query and the queued steps below, because
            // executePowerBankProtocolCommand refuses frames while the state is DISCONNECTED and
            // polling runs only while it is CONNECTED.
            _connectionState.value = USBConnectionState.CONNECTED
            // Identity is read only after PSK authentication passes.
            val identity = queryDeviceIdentity(sendAndReceive)
            AppLogger.i(
                TAG, "connectAndAuthenticate: identity read, " +
                    "sn=${BytesFormatter.formatSerial(identity.serialNumber)}, " +
                    "productModel=${identity.productModelName}, productCode=${identity.productInternalCode}"
            )
            val sn = identity.serialNumber
            val productInternalCode = identity.productInternalCode
            // Both the serial and the product code are required. Without them the channel is
            // closed and no Authenticated event is sent.
            if (sn.isNullOrBlank() || productInternalCode.isNullOrBlank()) {
                AppLogger.e(TAG, "connectAndAuthenticate: identity incomplete, skip Authenticated event")
                disconnectChannel(channel)
                commandFlow.tryEmit(USBDeviceDiscoveryEvent.ConnectionFailed(productName, "设备身份信息读取失败"))
                return
            }

            // queryProperty trims the serial and rejects blank text. error() throws
            // IllegalStateException, which the generic handler turns into a teardown and
            // ConnectionFailed. The product code is upper-cased here.
            val usbIdentity = USBDeviceIdentity(
                serialNumber = queryProperty(sn)?.trim()?.takeIf { it.isNotEmpty() }
                    ?: error("Authenticated USB identity is incomplete"),
                productInternalCode = productInternalCode.trim().uppercase()
                    .takeIf { it.isNotEmpty() }
                    ?: error("Authenticated USB identity is incomplete"),
            )
            // The identity fields are written before the thing model is set up, so later steps and
            // collectors see the authenticated device.
            lastCommand.value = usbIdentity.getSerialNumber()
            alarmFlow.value = usbIdentity
            dialogDeviceSerial = usbIdentity.getSerialNumber()
            cachedProductModel = identity.productModelName
            lastAuthPath = devicePath

            // Throws for an unknown product code, which aborts before the Authenticated event and
            // tears the channel down.
            configurePowerBankThingModel(usbIdentity)

            // The order is clock sync, full info fetch, then polling. Each of the first two waits
            // for its queued responses, so polling starts only after both.
            syncDeviceSystemTimeAfterAuth()

            // Fetch all device info after authentication passes.
            fetchAllDeviceInfo()

            startStatusPolling()

            AppLogger.i(
                TAG, "connectAndAuthenticate: emitting authenticated, path=${BytesFormatter.formatPath(devicePath)}, " +
                    "sn=${BytesFormatter.formatSerial(identity.serialNumber)}, " +
                    "dialogPath=${BytesFormatter.formatPath(dialogDeviceName)}, dialogSN=${BytesFormatter.formatSerial(dialogDeviceSerial)}"
            )
            // Authenticated carries the identity's raw serial and product code, not the trimmed
            // and upper-cased copies kept in usbIdentity.
            commandFlow.tryEmit(
                USBDeviceDiscoveryEvent.Authenticated(
                    productName = productName,
                    devicePath = devicePath,
                    serialNumber = identity.serialNumber,
                    productInternalCode = identity.productInternalCode,
                )
            )
        } catch (e: CancellationException) {
            AppLogger.w(TAG, "connectAndAuthenticate: cancelled, cleaning up active channel before retry")
            // On cancellation the detected channel, or else whatever channel is active, is closed.
            // If none is active, a leftover non-DISCONNECTED state is reset. The exception is
            // rethrown so the canceller sees it.
            val channel = resolvedChannel ?: currentChannel()
            if (channel != null) {
                disconnectChannel(channel)
            } else {
                if (_connectionState.value != USBConnectionState.DISCONNECTED) {
                    _connectionState.value = USBConnectionState.DISCONNECTED
                    stopStatusPolling()
                    clearDeviceInfoCache()
                }
            }
            dialogDeviceName = null
            throw e
        } catch (e: Exception) {
            AppLogger.e(TAG, "connectAndAuthenticate: unexpected error: ${e.message}")
            // Teardown happens only when a channel was detected; earlier failures only emit
            // ConnectionFailed.
            val channel = resolvedChannel
            if (channel != null) {
                disconnectChannel(channel)
                _connectionState.value = USBConnectionState.DISCONNECTED
                lastAuthPath = null
                dialogDeviceName = null
                clearDeviceInfoCache()
            }
            commandFlow.tryEmit(USBDeviceDiscoveryEvent.ConnectionFailed(productName, e.message ?: "Unknown error"))
        } finally {
            // Runs on every exit, including the early returns and cancellation.
            connecting.set(false)
        }
    }

    /**
     * Runs PSK authentication on the IO dispatcher.
     */
    suspend fun performPskAuthentication(computeResponse: suspend (ByteArray) -> ByteArray?): Result<Unit> =
        withContext(Dispatchers.IO) {
            // Switches to the IO dispatcher because the send closures may block.
            runPskHandshake(computeResponse)
        }

    /**
     * 执行 PSK 鉴权
     *
     * 4 步握手：
     *  ① Phone → Device: get_challenge (cls=1, cmd=1, req_id=0)
     *  ② CRC32(challenge || SYNC_HEADER) → 按协议字节序编码的 4 字节 uint 响应
     *  ③ Phone → Device: submit_response (cls=1, cmd=1, req_id=1, value=response[4])
     *  ④ Device → Phone: 鉴权结果（0=成功,1=失败,2=锁定）
     *
     * @param sendAndReceive 发送一帧并等待设备响应的挂起闭包，超时返回 null。
     */
    private suspend fun runPskHandshake(
        sendAndReceive: suspend (ByteArray) -> ByteArray?,
    ): Result<Unit> {
        // Every send uses the caller's closure, so the handshake works over any channel. Each
        // failure returns Result.failure with a message instead of throwing.
        AppLogger.info("USBDeviceManager", "performPskAuthentication: start")

        // ── Step 1: get_challenge ──
        val step1Frame = buildPowerBankFrame(byteArrayOf(1, 1, 0))
        AppLogger.ble("performPskAuthentication: [Step1] send get_challenge, ", BytesFormatter.format(step1Frame, frameCodec), "USBDeviceManager")
        // A null from the closure means no complete response arrived before its timeout.
        val step1Response = sendAndReceive(step1Frame)
        if (step1Response == null) {
            AppLogger.error("USBDeviceManager", "performPskAuthentication: [Step1] no response (timeout)", null)
            return Result.failure(Exception("获取挑战码超时"))
        }
        AppLogger.ble("performPskAuthentication: [Step1] response, ", BytesFormatter.format(step1Response, frameCodec), "USBDeviceManager")

        // parseTlvs returns null for an invalid frame, and that case is reported apart from a
        // missing challenge.
        val step1Tlvs = parseTlvs(step1Response) ?: run {
            AppLogger.error("USBDeviceManager", "performPskAuthentication: [Step1] response parse failed", null)
            return Result.failure(Exception("挑战码响应解析失败"))
        }
        // The challenge is the first TLV of type 2, and it must be exactly 4 bytes.
        val challengeTlv = step1Tlvs.firstOrNull { it.type == 2 }
        val challengeBytes = challengeTlv?.value
        if (challengeBytes == null || challengeBytes.size != 4) {
            AppLogger.error("USBDeviceManager", "performPskAuthentication: [Step1] invalid challenge, size=${challengeBytes?.size}", null)
            return Result.failure(Exception("未收到有效挑战码"))
        }
        AppLogger.logInt(challengeBytes.size, "performPskAuthentication: [Step1] challenge received, size=", "USBDeviceManager")

        // ── Step 2: 本地 CRC32(challenge || SYNC_HEADER) 计算，固定取 8 字节 ──
        val pskSeed = SYNC_HEADER
        // Builds a 12-byte input: the 4 challenge bytes followed by the 8 seed bytes.
        val inputWithSeed = ByteArray(challengeBytes.size + 8)
        System.arraycopy(challengeBytes, 0, inputWithSeed, 0, challengeBytes.size)
        System.arraycopy(pskSeed, 0, inputWithSeed, challengeBytes.size, 8)

        AppLogger.debug("USBDeviceManager", "calcCrc32AuthResponse: input hidden, " +
            "challengeLen=${challengeBytes.size}, pskLen=8")
        val crc32Computer = CRC32()
        crc32Computer.update(inputWithSeed)
        // CRC32.value holds an unsigned 32-bit result in a Long. toInt keeps the low 32 bits, and
        // the mask below turns them back into a non-negative Long. Example: 0xFFFFFFFE becomes -2
        // and then 4294967294 again.
        val responseInt = crc32Computer.value.toInt()
        AppLogger.debug("USBDeviceManager", "calcCrc32AuthResponse: result hidden")

        // The 4-byte encoding follows the schema's byte order, so the device receives the CRC in
        // the order it expects.
        val responseBytes = ByteIntCodec.encodeInteger(
            4,
            powerBankProtocolContext.schemaManager.getByteOrderName(),
            responseInt.toLong() and 0xFFFFFFFFL,
        )
        AppLogger.logInt(responseBytes.size, "performPskAuthentication: [Step2] auth response calculated, size=", "USBDeviceManager")

        // ── Step 3: submit_response（cls=1, cmd=1, req_id=1, TLV type=2, len=4, value=response_bytes）──
        val step3Payload = byteArrayOf(
            1,
            1,
            1,
            2,
            4,
            responseBytes[0], responseBytes[1], responseBytes[2], responseBytes[3],
        )
        // Each buildPowerBankFrame call takes the next sequence number, so steps 1 and 3 carry
        // consecutive numbers unless another frame is built in between.
        val step3Frame = buildPowerBankFrame(step3Payload)
        AppLogger.ble("performPskAuthentication: [Step3] send submit_response, ", BytesFormatter.format(step3Frame, frameCodec), "USBDeviceManager")
        val step3Response = sendAndReceive(step3Frame)
        if (step3Response == null) {
            AppLogger.error("USBDeviceManager", "performPskAuthentication: [Step3] no response (timeout)", null)
            return Result.failure(Exception("提交响应码超时"))
        }
        AppLogger.ble("performPskAuthentication: [Step3] response, ", BytesFormatter.format(step3Response, frameCodec), "USBDeviceManager")

        // ── Step 4: 解析鉴权结果 ──
        val step4Tlvs = parseTlvs(step3Response) ?: run {
            AppLogger.error("USBDeviceManager", "performPskAuthentication: [Step3] response parse failed", null)
            return Result.failure(Exception("鉴权响应解析失败"))
        }
        // The status is the first byte of the first type-3 TLV, read unsigned. Without such a TLV
        // the status is null and falls through to the unknown-result branch.
        val statusTlv = step4Tlvs.firstOrNull { it.type == 3 }
        val statusCode = statusTlv?.value?.firstOrNull()?.toInt()?.and(0xFF)

        return when (statusCode) {
            0 -> {
                AppLogger.info("USBDeviceManager", "performPskAuthentication: auth SUCCESS")
                Result.success(Unit)
            }
            1 -> {
                AppLogger.error("USBDeviceManager", "performPskAuthentication: auth FAILED - response mismatch", null)
                Result.failure(Exception("鉴权失败：响应码不匹配"))
            }
            2 -> {
                AppLogger.error("USBDeviceManager", "performPskAuthentication: auth FAILED - device locked", null)
                Result.failure(Exception("设备已锁定"))
            }
            else -> {
                AppLogger.error("USBDeviceManager", "performPskAuthentication: auth FAILED - unknown result: $statusCode", null)
                Result.failure(Exception("未知鉴权结果: $statusCode"))
            }
        }
    }

    /**
     * Parse TLV byte array to list of TLV entries.
     *
     * TLV type/length sizes and byte order come from the schema's global config,
     * falling back to the context's byte order.
     */
    fun parseTlvs(data: ByteArray): List<UsbProtocolTlv>? {
        // A frame that fails isValidFrame, or whose payload extraction returns null, gives null.
        // An empty payload gives an empty list.
        val frameBytes = (if (frameCodec.isValidFrame(data)) frameCodec.extractPayload(data) else null) ?: return null
        if (frameBytes.isEmpty()) return emptyList()

        // Without a schema config the type and length are 1 byte each. Example: the payload 02 04
        // aa bb cc dd parses to one TLV with type 2 and 4 value bytes.
        val tlvFormat = powerBankProtocolContext.schemaManager.getSchema()?.globalConfig
        val tlvSize = tlvFormat?.tlvTypeSize ?: 1
        val lenSize = tlvFormat?.tlvLengthSize ?: 1
        val byteOrder = tlvFormat?.byteOrder ?: powerBankProtocolContext.schemaManager.getByteOrderName()
        return TlvParser.parseTlv(frameBytes, tlvSize, lenSize, byteOrder)
            .map { (type, value) -> UsbProtocolTlv(type, value) }
    }

    /** The USB device a setup registered: its path, its id, and its identity in the device list. */
    var currentDevicePath: String? = null
        /**
         * Written only through setCurrentDevicePath; setCurrentDeviceId does the same for the id
         * below.
         */
        private set
    var currentDeviceId: String? = null
        private set
    /**
     * Written only through setDeviceIdentity.
     */
    private val _deviceIdentity = MutableStateFlow<UsbDeviceIdentity?>(null)
    val deviceIdentityFlow: StateFlow<UsbDeviceIdentity?> = _deviceIdentity.asStateFlow()
    val deviceIdentity: UsbDeviceIdentity? get() = _deviceIdentity.value

    fun setCurrentDevicePath(path: String) { currentDevicePath = path }
    fun setCurrentDeviceId(id: String) { currentDeviceId = id }
    fun setDeviceIdentity(identity: UsbDeviceIdentity?) { _deviceIdentity.value = identity }

    fun queryProperty(name: String?): String? {
        // Returns the trimmed text, or null for null, empty or blank input.
        return if (!name.isNullOrBlank()) {
            val cleaned = name.trim()
            if (cleaned.isNotEmpty()) cleaned else null
        } else null
    }

    suspend fun queryDeviceIdentity(
        sendFunction: suspend (ByteArray) -> ByteArray?
    ): DeviceIdentity {
        return try {
            // Command 0x02 with an empty payload and sequence 0. It is built directly rather than
            // by buildPowerBankFrame, so the shared sequence counter does not advance.
            val frame = frameCodec.buildFrame(0x02, ByteArray(0), 0, false)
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
            // TLV 0x31 is decoded as UTF-8, with trailing NUL padding and surrounding whitespace
            // removed. All-NUL or blank text becomes null.
            val serialNoTlv = tlvList.firstOrNull { it.type == 0x31 }
            val serialNo = serialNoTlv?.let {
                val sn = String(it.value, Charsets.UTF_8).trimEnd('\u0000').trim()
                AppLogger.d("USBDeviceManager", "queryDeviceIdentity: TLV 0x31 found, SN='$sn' (raw ${it.value.size} bytes)")
                if (sn.isEmpty()) null else sn
            }.also {
                when {
                    serialNoTlv == null -> AppLogger.i("USBDeviceManager", "queryDeviceIdentity: TLV 0x31 not present in response")
                    it == null -> AppLogger.i("USBDeviceManager", "queryDeviceIdentity: TLV 0x31 present but value is empty/all-zeros")
                }
            }
            // The product model in TLV 0x52 is decoded the same way.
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
                // The product code in TLV 0x53 is rendered as lowercase hex, two digits per byte.
                // Example: the bytes 0A 1B give "0a1b".
                val pc = it.value.joinToString("") { byte -> "%02x".format(byte) }
                AppLogger.d("USBDeviceManager", "queryDeviceIdentity: TLV 0x53 found, productInternalCode=$pc (raw ${it.value.size} bytes)")
                if (pc.isEmpty()) null else pc
            }.also {
                when {
                    productInternalCodeTlv == null -> AppLogger.i("USBDeviceManager", "queryDeviceIdentity: TLV 0x53 not present in response")
                    it == null -> AppLogger.i("USBDeviceManager", "queryDeviceIdentity: TLV 0x53 present but value is empty")
                }
            }
            // A model name that resolves to a known type takes priority over the raw code.
            // Example: raw "0a1b" with modelCode "0A1B" keeps "0A1B"; modelCode "0C00" replaces
            // the raw value; with no resolved model "0a1b" is kept.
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
            // Cancellation is rethrown so the caller's cleanup runs. Any other error returns an
            // all-null identity, which connectAndAuthenticate treats as incomplete.
            throw e
        } catch (e: Exception) {
            AppLogger.w("USBDeviceManager", "queryDeviceIdentity: error: ${e.message}", null)
            DeviceIdentity(null, null, null)
        }
    }

    // ========================================================================================
    // Protocol schema and thing model
    // ========================================================================================

    /**
     * Loads USB protocol schema from a custom asset path and resets schema-related caches for connect flow.
     * Throws when loading fails.
     */
    fun loadProtocolSchema(schemaAssetPath: String) {
        // Each call builds a new SchemaManager.
        val appContext = checkNotNull(context) {
            "USBDeviceManager.init(context) must be called first"
        }
        val schemaManager = SchemaManager().also {
            it.initialize(appContext.applicationContext, schemaAssetPath)
        }
        val context = ProtocolSchemeContext(schemaManager)

        // On a load failure the check throws IllegalStateException before any field is assigned,
        // so the previous context and assembler stay in use.
        check(schemaManager.isInitialized()) {
            "Failed to load protocol schema: $schemaAssetPath"
        }

        // Replacing the context also resets the MIDI assembler and connectionStep, which drops any
        // partial MIDI frame.
        powerBankProtocolContext = context
        midiAssembler = powerBankProtocolContext.createFrameAssembler()
        connectionStep = 0
    }

    fun configurePowerBankThingModel(identity: USBDeviceIdentity) {
        val appContext = context
            ?: throw IllegalStateException("USBDeviceManager.init(context) must be called before configuring thing model")
        // The product internal code is the name the model is looked up by. The identity key
        // becomes the key for the registry and the store.
        val productSerialNo = identity.productInternalCode
        val serial = identity.toKey()
        val model = PowerBankModel.PowerBankModelLookup.findByName(productSerialNo)
        if (model == PowerBankModel.UnknownDeviceModel) {
            throw IllegalStateException("Unknown USB PowerBank productSerialNo=$productSerialNo")
        }
        val resolvedConfig = PowerBankProductConfigs.findProductConfig(model, ThingSourceChannel.LOCAL_USB)
        // The product schema is reloaded on every call, even when the early return below follows.
        loadProtocolSchema(resolvedConfig.protocolSchemaAssetPath)
        // The same config, the same serial and an existing store mean the runtime is already
        // registered, so it is kept as it is.
        if (
            productConfig == resolvedConfig &&
            thingModelSerial == serial &&
            dataStateStore != null
        ) {
            return
        }
        // The previous serial's runtime and its LOCAL_USB data are removed before the new ones are
        // built.
        thingModelSerial?.let { ThingModelRuntimeRegistry.unregister(it, ThingSourceChannel.LOCAL_USB) }
        dataStateStore?.removeBySource(ThingSourceChannel.LOCAL_USB)

        val thingModelDefinition = PowerBankThingModelLoader.loadDefinition(appContext, resolvedConfig)
        productConfig = resolvedConfig
        thingModelSerial = serial
        dataStateStore = DeviceDataStateStore(thingModelDefinition.toDataStateDefinition())
        // The runtime is registered under the serial and holds a reference to this manager.
        USBThingChannelRuntime(
            this,
            resolvedConfig.productKey,
            thingModelDefinition,
            serial
        ).also {
            ThingModelRuntimeRegistry.register(serial, it)
        }
        AppLogger.i("USBDeviceManager", "configurePowerBankThingModel: model=$model, productKey=${resolvedConfig.productKey}, schema=${resolvedConfig.protocolSchemaAssetPath}, thingModel=${resolvedConfig.thingModelAssetPath}")
    }

    fun reportCommandResult(result: CommandResult?) {
        // Null and failed results are ignored.
        if (result == null || !result.success) {
            return
        }
        val values = LinkedHashMap<String, Any>()
        // Fields whose value is null are skipped.
        for ((name, field) in result.data) field.value?.let { values[name] = it }
        // thingModelGateway throws when no thing model is configured; queryAndCache catches that.
        thingModelGateway.applyRawUpdate(
            raw = values,
            source = ThingCleanSource(
                productKey = productConfig?.productKey.orEmpty(),
                deviceId = thingModelSerial,
                sourceChannel = ThingSourceChannel.LOCAL_USB,
                sourceCmd = result.cmd,
                sourceCmdName = result.cmdName,
                schemaVersion = powerBankProtocolContext.schemaManager.getCurrentVersion().orEmpty(),
                timestamp = System.currentTimeMillis(),
            ),
        )
    }

    // ========================================================================================
    // Schema commands
    // ========================================================================================

    /**
     * Schema 命令执行
     */
    suspend fun executeSchemaCommandByName(
        commandName: String,
        arguments: List<String>,
        options: Map<String, Any?>,
        timeoutMs: Long
    ): CommandResult = withContext(Dispatchers.IO) {
        // Option values that are null are dropped before the command is built.
        val payload = LinkedHashMap<String, Any>()
        for ((k, v) in options) if (v != null) payload[k] = v
        ExecuteSchemaCommandByName(this@USBDeviceManager, commandName, arguments, payload, timeoutMs).execute()
            .also { logCommandResult(commandName, it) }
    }

    suspend fun setThingProperties(
        props: Map<String, Any>,
        timeoutMs: Long
    ): ThingWriteResult {
        // Empty input is refused with PARAM_ERROR before the schema is read.
        if (props.isEmpty()) {
            throw USBProtocolCommandException(
                USBProtocolCommandError.PARAM_ERROR,
                "properties 参数缺失或为空"
            )
        }
        val propertyNames = props.keys
        val schema = powerBankProtocolContext.schemaManager.getSchema()
            ?: throw USBProtocolCommandException(
                USBProtocolCommandError.SCHEMA_NOT_FOUND,
                "协议 Schema 未初始化"
            )
        // Candidates are tlv_write commands whose field names include every requested property.
        // Command 0x10 sorts first, then the rest by numeric code. Example: if 0x05 and 0x10 both
        // cover {a, b}, 0x10 is used; if only 0x05 and 0x07 do, 0x05 is used. Keys must be hex,
        // with or without a 0x prefix.
        val candidates = schema.commands.entries
            .filter { it.value.requestMode == "tlv_write" }
            .filter { (_, command) ->
                val fieldNames = command.fields.values.map { it.name }.toSet()
                propertyNames.all { it in fieldNames }
            }
            .sortedWith(
                compareBy(
                    { if (it.key.removePrefix("0x").toInt(16) == 0x10) 0 else 1 },
                    { it.key.removePrefix("0x").toInt(16) }
                )
            )
        val commandName = candidates.firstOrNull()?.value?.name
            ?: throw USBProtocolCommandException(
                USBProtocolCommandError.SCHEMA_NOT_FOUND,
                "未找到可写入属性 ${props.keys.joinToString()} 的动态协议命令"
            )
        // The result maps to ThingWriteResult using the code and message rules of errorCodeOf and
        // errorMessageOf.
        val result = executeSchemaCommandByName(commandName, emptyList(), props, timeoutMs)
        return ThingWriteResult(
            success = result.success,
            code = errorCodeOf(result),
            message = errorMessageOf(result),
            data = toResultMap(result),
            accessChannel = ThingSourceChannel.LOCAL_USB
        )
    }

    suspend fun invokeThingService(
        serviceName: String,
        params: Map<String, Any?>,
        timeoutMs: Long,
    ): ThingServiceResult {
        // The name is trimmed, and a blank name is refused.
        val targetService = serviceName.trim()
        if (targetService.isBlank()) {
            throw USBProtocolCommandException(
                USBProtocolCommandError.PARAM_ERROR,
                "service/serviceName/identifier 参数缺失"
            )
        }
        // GetExceptionHistory goes to the paged history path instead of a single schema command.
        if (targetService == "GetExceptionHistory") {
            return invokeExceptionHistoryThingService(targetService, params, timeoutMs)
        }

        // schema 中找不到该命令名时，改用首字母小写的命令名
        val commandName =
            if (powerBankProtocolContext.schemaManager.getCommandSchemaByName(targetService) != null) {
                targetService
            } else {
                // Example: "QueryStatus" that is not in the schema is sent as "queryStatus". A
                // name found in neither form still reaches executeSchemaCommandByName.
                targetService.replaceFirstChar { it.lowercase() }
            }
        val result = executeSchemaCommandByName(
            commandName,
            emptyList(),
            params,
            timeoutMs
        )

        return ThingServiceResult(
            success = result.success,
            code = errorCodeOf(result),
            message = errorMessageOf(result),
            service = targetService,
            data = toResultMap(result),
            accessChannel = ThingSourceChannel.LOCAL_USB,
        )
    }

    /**
     * 按 subCommand 执行异常历史服务：0/1 查询，2 清空。
     */
    @Throws(USBProtocolCommandException::class)
    suspend fun invokeExceptionHistoryThingService(
        serviceName: String,
        params: Map<String, Any?>,
        timeoutMs: Long,
    ): ThingServiceResult {
        // Empty params are refused, since subCommand must be given.
        if (params.isEmpty()) {

            throw USBProtocolCommandException(
                USBProtocolCommandError.PARAM_ERROR,
                "params 参数缺失或为空"
            )
        }

        // A missing or non-numeric subCommand becomes -1 and is refused below.
        val subCommand = (params["subCommand"] as? Number)?.toInt() ?: -1
        @Suppress("UNCHECKED_CAST")
        val data = when (subCommand) {
            // Both 0 and 1 run the full summary plus paged detail fetch. 2 sends exceptionHistory
            // with the given params.
            0, 1 -> fetchAllExceptionHistoryThingData() as Map<String, Any?>
            2 -> toResultMap(
                executeSchemaCommandByName(
                    "exceptionHistory",
                    emptyList(),
                    params,
                    timeoutMs
                )
            )
            else -> throw USBProtocolCommandException(
                USBProtocolCommandError.PARAM_ERROR,
                "不支持的 subCommand=$subCommand，请使用 0/1 查询或 2 清空"
            )
        }
        return ThingServiceResult(
            success = true,
            code = "0",
            message = "",
            service = serviceName,
            data = data,
            accessChannel = ThingSourceChannel.LOCAL_USB,
        )
    }

    /**
     * Sends the named command, then passes the parsed result to [onResult], applies it and caches it.
     */
    suspend fun queryAndCache(commandName: String, onResult: (CommandResult?) -> Unit) {
        try {
            // The frame comes from the schema and goes through commandChannel with a 10 s wait.
            val request = powerBankProtocolContext.commandBuilder.buildQueryFrame(commandName)
            val response = sendPowerBankFrameAndReceive(request, 10000L)
            if (response != null) {
                lastActivityTime = SystemClock.elapsedRealtime()
                // The response is parsed as a reply, not as a notification.
                val parsed = powerBankProtocolContext.responseParser.parsePacket(response, isNotify = false)
                val commandResult = parsed?.toDomainResult()
                // onResult runs first, so the state flow is updated before the thing-model store
                // and commandResults see the result. Any exception, such as a thing model that is
                // not ready, is only logged.
                onResult(commandResult)
                reportCommandResult(commandResult)
                commandResult?.let { _commandResults.tryEmit(it) }
            } else {
                AppLogger.w(TAG, "fetchAllDeviceInfo: $commandName no response", null)
            }
        } catch (e: Exception) {
            AppLogger.w(TAG, "fetchAllDeviceInfo: $commandName error: ${e.message}", null)
        }
    }

    /**
     * 全部设备信息查询
     * 一次性查询：设备基本信息、实时状态、用户配置
     */
    suspend fun fetchAllDeviceInfo() {
        // The whole fetch is skipped before a schema is loaded.
        if (!::powerBankProtocolContext.isInitialized) {
            AppLogger.w(LOG_TAG, "fetchAllDeviceInfo: SchemaManager not initialized, skip", null)
            return
        }
        // The three queries run one after another. Each waits up to 10 s for its response before
        // the next is queued.
        AppLogger.d(LOG_TAG, "fetchAllDeviceInfo: starting full device info query...")

        // 1. 设备基本信息
        queryAndCache("queryDeviceInfo") { _deviceInfo.value = it }

        // 2. 实时状态
        queryAndCache("queryStatus", CommandResultHandler(this, 1))

        // 3. 用户配置
        queryAndCache("queryUserConfig", UsbDeviceCallback(this, 1))

        AppLogger.d(LOG_TAG, "fetchAllDeviceInfo: completed. deviceInfo=${_deviceInfo.value?.fieldList?.size ?: 0} fields, " +
            "status=${_battery.value?.fieldList?.size ?: 0} fields, " +
            "userConfig=${_lastResponse.value?.fieldList?.size ?: 0} fields")
    }

    suspend fun syncDeviceSystemTimeAfterAuth() {
        if (!::powerBankProtocolContext.isInitialized) {
            AppLogger.warn(LOG_TAG, "syncDeviceSystemTimeAfterAuth: SchemaManager not initialized, skip")
            return
        }
        try {
            // Seconds since the Unix epoch; for example, 12_345_678 ms becomes 12_345.
            val timestamp = System.currentTimeMillis() / 1000
            // 动态协议：通过 Schema 命令转换 systemTime 字段
            val writeFrame = powerBankProtocolContext.commandBuilder.buildWriteFrame(
                "setUserConfig", mapOf("systemTime" to timestamp), null
            )
            AppLogger.debug(LOG_TAG, "syncDeviceSystemTimeAfterAuth: sending cmd 0x05, systemTime=$timestamp")
            // Sent through the queue with a 10 s wait. A failure is only logged and does not stop
            // authentication.
            val response = sendPowerBankFrameAndReceive(writeFrame, 10_000)
            if (response != null) {
                lastActivityTime = SystemClock.elapsedRealtime()
                AppLogger.debug(LOG_TAG, "syncDeviceSystemTimeAfterAuth: ok, response ${response.size} bytes")
            } else {
                AppLogger.error(LOG_TAG, "syncDeviceSystemTimeAfterAuth: no response", null)
            }
        } catch (e: Exception) {
            AppLogger.error(LOG_TAG, "syncDeviceSystemTimeAfterAuth: ${e.message}", null)
        }
    }

    /**
     * 启动后台状态轮询。
     * 每秒查询协议状态与用户配置，并把结果发布到状态流；仅在 CONNECTED 时生效。
     */
    fun startStatusPolling() {
        // Any running loop is cancelled first, so only one poller exists.
        stopStatusPolling()
        connectionJob = commandScope.launchCoroutine {
            AppLogger.info("USBDeviceManager", "startStatusPolling: started (interval=1000ms)")
            while (isActive) {
                // Each cycle waits 1 s before querying, so the first poll comes about a second
                // after start. A full cycle takes 1 s plus 100 ms plus both response times.
                delay(1000)
                // The loop ends itself on the first tick that finds the state not CONNECTED, and
                // only another startStatusPolling call restarts it.
                if (connectionState.value == USBConnectionState.CONNECTED) {
                    try {
                        queryAndCache("queryStatus", CommandResultHandler(this@USBDeviceManager, 0))
                        // 两次查询之间间隔 100ms
                        delay(100)
                        queryAndCache("queryUserConfig", UsbDeviceCallback(this@USBDeviceManager, 2))
                    } catch (e: Exception) {
                        AppLogger.error("USBDeviceManager", "startStatusPolling: polling error: ${e.message}")
                    }
                } else {
                    AppLogger.warn("USBDeviceManager", "startStatusPolling: device disconnected, stopping")
                    break
                }
            }
        }
    }

    fun stopStatusPolling() {
        connectionJob?.cancel()
        connectionJob = null
        AppLogger.info(LOG_TAG, "stopStatusPolling: stopped")
    }

    /**
     * 停止状态轮询并清理所有设备信息缓存。
     * 去除上次连接残留的电池/端口/告警等缓存，避免 UI 显示过期数据。
     */
    fun clearDeviceInfoCache() {
        // Polling stops first so that no query refills the flows being cleared.
        stopStatusPolling()
        _battery.value = null
        _lastPortStatus.value = null
        _lastResponse.value = null
        alarmFlow.value = null
        _deviceInfo.value = null
        lastActivityTime = 0L
        // The LOCAL_USB data and the registry entry are removed before the thing-model fields are
        // nulled, because both steps use thingModelSerial.
        dataStateStore?.removeBySource(ThingSourceChannel.LOCAL_USB)
        thingModelSerial?.let { ThingModelRuntimeRegistry.unregister(it, ThingSourceChannel.LOCAL_USB) }
        dataStateStore = null
        productConfig = null
        thingModelSerial = null
        // The sequence restarts at 0 under the manager's monitor, as buildPowerBankFrame takes it.
        synchronized(this) {
            sequenceNumber = 0
        }
        AppLogger.info(LOG_TAG, "clearDeviceInfoCache: all cached results cleared")
    }

    // ========================================================================================
    // Exception history
    // ========================================================================================

    /**
     * 故障详情全量查询，期间暂停状态轮询以避免通道争用。
     */
    suspend fun fetchAllExceptionHistory(): ExceptionHistoryResult {
        AppLogger.d(LOG_TAG, "fetchAllExceptionHistory: starting, pausing status polling to avoid channel contention...")
        // Polling is paused so that its queued queries do not interleave with the page requests.
        stopStatusPolling()
        try {
            return doFetchAllExceptionHistory()
        } finally {
            // Placed in finally, so polling resumes even after an exception, but only while the
            // state is still CONNECTED.
            if (_connectionState.value == USBConnectionState.CONNECTED) {
                startStatusPolling()
                AppLogger.d(LOG_TAG, "fetchAllExceptionHistory: status polling resumed")
            }
        }
    }

    /**
     * 故障详情 ThingData
     *
     * 返回给 Flutter：
     * - summaryList: 故障汇总
     * - historyList: 故障详情记录
     */
    @Throws(USBProtocolCommandException::class)
    suspend fun fetchAllExceptionHistoryThingData(): Serializable {
        // isAvailable also accepts a running discovery or the WCH flag, not only a CONNECTED
        // state.
        if (!isAvailable()) {
            throw USBProtocolCommandException(
                USBProtocolCommandError.DISCONNECTED,
                "USB 设备未连接"
            )
        }

        val historyResult = fetchAllExceptionHistory()
        val summaryList = historyResult.summary.map { item ->
            mapOf<String, Any?>(
                "bitIndex" to item.bitIndex,
                "count" to item.count,
                "timestamp" to item.timestamp,
                "value" to item.value
            )
        }
        val historyList = historyResult.historyItems.map { item ->
            mapOf<String, Any?>(
                "timestamp" to item.timestamp,
                "bitIndex" to item.bitIndex,
                "value" to item.value
            )
        }

        // Wrapped like toResultMap, with each key mapped to {"value": ...}.
        return mapOf<String, Any?>(
            "summaryList" to summaryList,
            "historyList" to historyList,
            "errorCode" to 0,
            "errorMessage" to ""
        ).wrapValues()
    }

    /**
     * 一键获取所有异常历史记录（本地分页汇总）
     *
     * 流程：
     * 1. exceptionHistory 子命令=0 → 获取汇总（各异常类型及计数）
     * 2. 逐页获取明细（每页最多10条；不足10条、与上一页相同、请求失败或连接断开时停止）
     *
     * @return ExceptionHistoryResult 包含汇总、完整明细（跨页去重）和元信息
     */
    suspend fun doFetchAllExceptionHistory(): ExceptionHistoryResult {
        val summaryList = mutableListOf<ExceptionSummaryItem>()
        var totalRecordCount = 0

        // 步骤1: 获取汇总（子命令=0）
        try {
            // Step 1: subCommand 0 returns the summary list, and each entry's count is added to
            // totalRecordCount.
            val summaryRequest = powerBankProtocolContext.commandBuilder.buildWriteFrame("exceptionHistory", mapOf("subCommand" to 0), null)
            val summaryResult = sendPowerBankFrameAndReceive(summaryRequest, 10000L)
            if (summaryResult != null) {
                val summaryCommandResult = powerBankProtocolContext.responseParser.parsePacket(summaryResult, isNotify = false)?.toDomainResult()
                logCommandResult("exceptionHistory(summary)", summaryCommandResult)

                val summaryListData = summaryCommandResult?.data?.get("summaryList")?.value
                val items = summaryListData as? List<*>
                if (items != null) {
                    for (item in items) {
                        // A non-map entry throws ClassCastException, which the catch below
                        // handles; entries already added are kept and the rest are skipped.
                        // Entries without bitIndex are skipped, and a missing count, timestamp or
                        // value defaults to 0.
                        val map = item as Map<*, *>
                        val bitIndex = (map["bitIndex"] as? Number)?.toInt() ?: continue
                        val count = (map["count"] as? Number)?.toInt() ?: 0
                        val timestamp = (map["timestamp"] as? Number)?.toLong() ?: 0L
                        val value = (map["value"] as? Number)?.toInt() ?: 0
                        summaryList.add(ExceptionSummaryItem(bitIndex, count, timestamp, value))
                        totalRecordCount += count
                    }
                }

            }
        } catch (e: Exception) {
            AppLogger.e(TAG, "fetchAllExceptionHistory: summary query error: ${e.message}", null)
        }

        // 计算预期页数（每页10条）
        val expectedPageCount = if (totalRecordCount > 0) (totalRecordCount + 9) / 10 else 0
        AppLogger.d(TAG, "fetchAllExceptionHistory: summary done, ${summaryList.size} types, " +
                "totalRecordCount=$totalRecordCount, expectedPageCount=$expectedPageCount")

        // Example: 23 records give expectedPageCount (23 + 9) / 10 = 3. A failed or empty summary
        // gives 0, and no page is then requested.
        if (totalRecordCount == 0) {
            AppLogger.d(TAG, "fetchAllExceptionHistory: no records, skip pagination")
            return ExceptionHistoryResult(
                summaryList,
                0,
                emptyList(),
                0
            )
        }

        // 步骤2: 本地分页获取明细
        val allRecords = mutableListOf<ExceptionHistoryItem>()
        var pageNum = 0
        var lastPageRecords: List<ExceptionHistoryItem>? = null

        // Paging stops on a disconnect, after expectedPageCount pages, on a page that fails all
        // retries, on a short page, or on a page equal to the previous one.
        while (true) {
            // 检查连接状态
            if (_connectionState.value != USBConnectionState.CONNECTED) {
                AppLogger.i(TAG, "fetchAllExceptionHistory: device disconnected at page=$pageNum, stopping")
                break
            }

            // 达到预期页数则停止（expectedPageCount=0 时不限制页数）
            if (expectedPageCount > 0 && pageNum >= expectedPageCount) {
                AppLogger.d(TAG, "fetchAllExceptionHistory: reached expectedPageCount=$expectedPageCount, stopping")
                break
            }

            // pageNum由0开始
            val pageRecords = fetchExceptionHistoryPageWithRetry(pageNum)
            if (pageRecords == null) {
                // 重试后仍失败，停止分页
                AppLogger.e(TAG, "fetchAllExceptionHistory: page=$pageNum failed after retries, stopping", null)
                break
            }

            allRecords.addAll(pageRecords)
            AppLogger.d(TAG, "fetchAllExceptionHistory: page=$pageNum returned ${pageRecords.size} items")

            // 每页10条，不足10条说明已到最后一页，停止
            if (pageRecords.size < 10) {
                AppLogger.d(TAG, "fetchAllExceptionHistory: last page reached (items=${pageRecords.size} < 10)")
                // pageNum counts the fetched pages and is returned as the page total. Example:
                // full pages 0 and 1 plus page 2 with 3 items give 3.
                pageNum++  // 包含最后一页
                break
            }

            // 与上一页内容相同则停止
            if (lastPageRecords != null && pageRecords == lastPageRecords) {
                AppLogger.i(TAG, "fetchAllExceptionHistory: page=$pageNum identical to previous page, device likely exhausted records, stopping")
                pageNum++  // 包含最后一页
                break
            }

            lastPageRecords = pageRecords
            pageNum++
        }

        // 去重：按 (timestamp, bitIndex, value) 联合去重
        val deduplicatedRecords = allRecords
            .distinctBy { "${it.timestamp}_${it.bitIndex}_${it.value}" }
            .sortedByDescending { it.timestamp }

        // Records are deduplicated by timestamp, bitIndex and value, keeping the first of each,
        // then sorted newest first.
        AppLogger.d(TAG, "fetchAllExceptionHistory: done. totalPages=$pageNum, " +
                "rawItems=${allRecords.size}, deduplicatedItems=${deduplicatedRecords.size}")

        return ExceptionHistoryResult(
            summaryList,
            totalRecordCount,
            deduplicatedRecords,
            pageNum
        )
    }

    /**
     * 读取故障详情单页（带重试）:
     * - subCmd = 0x01
     * - pageNumber = 页码
     */
    private suspend fun fetchExceptionHistoryPageWithRetry(
        pageNumber: Int
    ): List<ExceptionHistoryItem>? {
        // Up to 3 attempts, each of which checks the connection first.
        val maxBuiltRetries = 3
        for (attempt in 0 until maxBuiltRetries) {
            if (_connectionState.value != USBConnectionState.CONNECTED) {
                AppLogger.i(LOG_TAG, "fetchExceptionHistoryPage: page=$pageNumber attempt #$attempt aborted, connection not active")
                return null
            }
            if (attempt > 0) {
                AppLogger.i(LOG_TAG, "fetchExceptionHistoryPage: page=$pageNumber retry #$attempt, draining stale data and waiting 500ms...")
                // 重试前排空 USB 输入缓冲区，去除残留的旧数据
                drainUsbInputBuffer()
                // Before a retry, stale input is drained and 500 ms pass, then the connection is
                // checked again.
                delay(500)
                if (_connectionState.value != USBConnectionState.CONNECTED) {
                    AppLogger.i(LOG_TAG, "fetchExceptionHistoryPage: page=$pageNumber retry #$attempt aborted after delay, connection lost")
                    return null
                }
            }
            try {
                val frame = powerBankProtocolContext.commandBuilder.buildWriteFrame(
                    "exceptionHistory",
                    mapOf("subCommand" to 0x01, "pageNumber" to pageNumber),
                    null
                )
                // 发送前延迟 100ms
                delay(100)
                // Each page request waits 100 ms before sending and then up to 5 s for its
                // response through the queue.
                val response = sendPowerBankFrameAndReceive(frame, 5000L)
                if (response == null) {
                    AppLogger.w(LOG_TAG, "fetchExceptionHistoryPage: page=$pageNumber attempt #$attempt no response", null)
                    continue
                }

                val result = powerBankProtocolContext.responseParser.parsePacket(response, isNotify = false)
                    ?.toDomainResult()
                logCommandResult("exceptionHistory(page=$pageNumber)", result)

                // A response without a list-valued historyList counts as a failed attempt. Entries
                // without bitIndex are dropped, and a missing timestamp or value becomes 0.
                val historyList = result?.data?.get("historyList")?.value
                    ?.let { value ->
                        @Suppress("UNCHECKED_CAST")
                        (value as? List<Map<String, Any?>>)?.mapNotNull { fields ->
                            ExceptionHistoryItem(
                                timestamp = (fields["timestamp"] as? Number)?.toLong() ?: 0,
                                bitIndex = (fields["bitIndex"] as? Number)?.toInt() ?: return@mapNotNull null,
                                value = (fields["value"] as? Number)?.toInt() ?: 0
                            )
                        }
                    }
                    ?: continue

                return historyList
            } catch (e: Exception) {
                AppLogger.w(LOG_TAG, "fetchExceptionHistoryPage: page=$pageNumber attempt #$attempt error: ${e.message}", null)
            }
        }
        // Returns null after three failed attempts.
        return null
    }

    private fun drainUsbInputBuffer() {
        // Works only on a standard USB connection; over MIDI it does nothing.
        val usbConnection = connection ?: return
        val endpoint = inEndpoint ?: return
        val interfaceId = usbInterface?.id ?: 0
        // Uses the same read sizes as sendAndReceivePowerBank: 64-byte HID reports and 80-byte
        // bulk reads.
        val bufferSize = if (hidMode) 64 else 80
        val buffer = ByteArray(bufferSize)
        var discarded = 0
        // 最多读取 10 次，读不到数据时直接结束
        for (i in 0 until 10) {
            // Makes at most 10 reads of 50 ms each; the first empty read ends the drain.
            val read = if (hidMode) {
                // 160 is the same request type as USB_DIR_IN or USB_TYPE_CLASS in
                // startDataReceiveLoop. Request 1 with value 0x0100 is the HID GET_REPORT request
                // for an input report.
                usbConnection.controlTransfer(160, 1, 256, interfaceId, buffer, bufferSize, 50)
            } else {
                usbConnection.bulkTransfer(endpoint, buffer, bufferSize, 50)
            }
            if (read <= 0) {
                return
            }
            discarded += read
        }
        if (discarded > 0) {
            AppLogger.d(LOG_TAG, "drainUsbInputBuffer: discarded $discarded stale bytes")
        }
    }

    // ========================================================================================
    // Frame transport
    // ========================================================================================

    suspend fun sendPowerBankFrameAndReceive(frame: ByteArray, timeoutMs: Long): ByteArray? {
        val result = CompletableDeferred<ByteArray?>()
        // The channel is unlimited, so send does not suspend. If the caller is cancelled while
        // awaiting, the command stays queued; the consumer still sends it and completes a deferred
        // that nobody awaits.
        commandChannel.send(PowerBankProtocolCommand(frame, timeoutMs, result))
        return result.await()
    }

    /**
     * Execute a DRATANEX PowerBank protocol command through the active channel.
     *
     * Routing priority:
     * 1. MIDI channel.
     * 2. WCH channel — sent over the MIDI path as well.
     * 3. Standard USB when a USB connection is open.
     *
     * [timeout] is the response wait in milliseconds.
     */
    private suspend fun executePowerBankProtocolCommand(
        frame: ByteArray,
        timeout: Long
    ): ByteArray? {
        // Frames are refused only while the state is DISCONNECTED, so queued frames still go out
        // during CONNECTING.
        if (_connectionState.value == USBConnectionState.DISCONNECTED) {
            AppLogger.i(TAG, "executePowerBankProtocolCommand: 连接已断开，跳过执行")
            return null
        }

        // Determine active channel
        val currentChannel = when {
            // Uses the same priority as currentChannel, but the standard path checks the
            // connection object rather than connectionState.
            _connecting -> ChipChannel.MIDI
            _authenticated -> ChipChannel.WCH
            connection != null -> ChipChannel.STANDARD_USB
            else -> {
                AppLogger.e(TAG, "executePowerBankProtocolCommand: 无活跃通道")
                return null
            }
        }

        AppLogger.d(TAG, "executePowerBankProtocolCommand: 路由到通道=$currentChannel, 帧大小=${frame.size}, 超时=${timeout}ms")

        return when (currentChannel) {
            // The standard path blocks on Thread.sleep and transfers, so it runs on the IO
            // dispatcher. WCH and MIDI both use the MIDI exchange.
            ChipChannel.STANDARD_USB -> withContext(Dispatchers.IO) { sendAndReceivePowerBank(frame, timeout) }
            ChipChannel.WCH -> sendAndReceiveMidiPowerBank(frame, timeout)
            ChipChannel.MIDI -> sendAndReceiveMidiPowerBank(frame, timeout)
        }
    }

    fun buildPowerBankFrame(payload: ByteArray): ByteArray {
        // Reads and advances the counter under the monitor, so concurrent builders never share a
        // number. After 255 comes 0.
        val sequence = synchronized(this) {
            val current = sequenceNumber
            sequenceNumber = (sequenceNumber + 1) and 0xff
            current
        }
        // Builds the frame with command 15, the sequence and the final flag true.
        return frameCodec.buildFrame(15, payload, sequence, true)
    }

    fun sendAndReceivePowerBank(data: ByteArray, timeoutMs: Long): ByteArray? {
        val connection = connection
        if (connection == null) {
            AppLogger.error(TAG, "sendAndReceivePowerBank: no USB connection", null)
            return null
        }
        // The schema's codec splits the frame into protocol packets of at most 64 bytes. A split
        // error returns null before anything is sent.
        val splitter = FrameSplitter(powerBankProtocolContext.frameCodec)
        val packets: List<ByteArray>
        try {
            packets = splitter.split(64, data)
        } catch (e: Exception) {
            AppLogger.error(TAG, "sendPowerBankData: protocol split failed: ${e.message}", null)
            AppLogger.error(TAG, "sendAndReceivePowerBank: send failed", null)
            return null
        }
        AppLogger.debug(
            TAG,
            "sendPowerBankData: original=${data.size} bytes, split into ${packets.size} protocol packets"
        )
        // Packets go out in order with 20 ms between them, and one failed send aborts the request.
        for ((index, packet) in packets.withIndex()) {
            val number = index + 1
            AppLogger.debug(
                TAG,
                "sendPowerBankData: sending packet[$number/${packets.size}], ${packet.size} bytes: " +
                    BytesFormatter.format(packet, frameCodec)
            )
            if (!sendPayload(packet)) {
                AppLogger.error(TAG, "sendPowerBankData: failed to send packet[$number]", null)
                AppLogger.error(TAG, "sendAndReceivePowerBank: send failed", null)
                return null
            }
            if (index < packets.size - 1) {
                Thread.sleep(20L)
            }
        }
        AppLogger.debug(TAG, "sendPowerBankData: all ${packets.size} packets sent successfully")

        // The response assembler is local, so fragments left from earlier requests cannot join
        // this response.
        val endpoint = inEndpoint ?: return null
        val interfaceId = usbInterface?.id ?: 0
        val assembler = powerBankProtocolContext.createFrameAssembler()
        val stream = ByteArrayOutputStream()
        val startTime = System.currentTimeMillis()
        var attempt = 0
        // The timeout is checked only between reads, so a request can overrun timeoutMs by one
        // read timeout. Example: timeoutMs 10000 with 2000 ms bulk reads can take about 12 s.
        while (System.currentTimeMillis() - startTime < timeoutMs) {
            attempt++
            val elapsed = System.currentTimeMillis() - startTime
            val hid = hidMode
            val size = if (hid) 64 else 80
            val buffer = ByteArray(size)
            val bytesRead = if (hid) {
                // HID GET_REPORT with the same request type and value as drainUsbInputBuffer,
                // waiting up to 5 s.
                connection.controlTransfer(160, 1, 256, interfaceId, buffer, size, 5000)
            } else {
                // minOf evaluates to 2000, so each bulk read waits at most 2 s.
                connection.bulkTransfer(endpoint, buffer, size, minOf(5000, 2000))
            }
            if (bytesRead <= 0) {
                val mode = if (hidMode) "HID_GET_REPORT" else "BULK/INT_IN"
                AppLogger.debug(
                    TAG,
                    "readPowerBankResponse: attempt=$attempt, elapsed=${elapsed}ms, mode=$mode" +
                        ", bytesRead=$bytesRead, intf=$interfaceId, epIn=0x" +
                        "%02X".format(endpoint.address)
                )
            }
            if (bytesRead > 0) {
                val chunk = buffer.copyOfRange(0, bytesRead)
                AppLogger.debug(
                    TAG,
                    "readPowerBankResponse: USB read $bytesRead bytes: ${BytesFormatter.toHex(chunk)}"
                )
                stream.write(chunk)
                // Bytes stay in stream until a complete frame is assembled. The first complete
                // frame is returned, and any bytes after it are dropped with the stream.
                val response = tryExtractAndAssemble(stream, assembler, 64, SplitLengthMode.PER_SUB_PACKET_SIZE)
                if (response != null) {
                    AppLogger.debug(TAG, "readPowerBankResponse: complete response, ${response.size} bytes")
                    return response
                }
            } else if (hidMode && stream.size() == 0) {
                // In HID mode an empty read with nothing buffered ends the wait at once.
                break
            }
            // Pauses 10 ms between reads.
            Thread.sleep(10L)
        }
        AppLogger.error(
            TAG,
            "readPowerBankResponse: timeout, bufferSize=${stream.size()}",
            null
        )
        return null
    }

    fun sendPayload(payload: ByteArray): Boolean {
        val conn = connection ?: return false
        val ep = outEndpoint
        // The bulk path, also used for interrupt endpoints, sends 64-byte chunks with 20 ms
        // between them; any negative return fails the whole send. Without an OUT endpoint this
        // path fails.
        if (!hidMode) {
            if (ep == null) return false
            var offset = 0
            var chunkIdx = 0
            while (offset < payload.size) {
                val end = minOf(offset + 64, payload.size)
                val chunk = payload.copyOfRange(offset, end)
                val sent = conn.bulkTransfer(ep, chunk, chunk.size, 5000)
                AppLogger.d("USBDeviceManager", "sendViaBulkOrInterrupt: chunk[$chunkIdx] sent=$sent bytes")
                if (sent < 0) return false
                offset = end
                chunkIdx++
                if (offset < payload.size) Thread.sleep(20)
            }
            return true
        }
        // HID SET_REPORT (output report) padded to a 64-byte report
        val requestType = 0x20
        // HID SET_REPORT (request 0x09) addressed to the interface, with request type 0x20 (host
        // to device, class, interface) and value 0x0200 (output report, id 0).
        val request = 0x09
        val value = 0x0200
        val index = (usbInterface?.id ?: 0)
        // Only the first 64 bytes are copied into a zero-filled 64-byte report.
        val effectiveLen = minOf(payload.size, 64)
        val buf = ByteArray(64)
        System.arraycopy(payload, 0, buf, 0, effectiveLen)
        AppLogger.d("USBDeviceManager", "sendViaHidSetReport: reqType=0x${"%02X".format(requestType)}, request=0x${"%02X".format(request)}, value=0x${"%04X".format(value)}, intf=$index, payloadLen=${payload.size}, effectiveLen=64, hidReportSize=64")
        val sent = conn.controlTransfer(requestType, request, value, index, buf, buf.size, 5000)
        AppLogger.d("USBDeviceManager", "sendViaHidSetReport: sent=$sent bytes, rawPayloadLen=${payload.size}, payload=${BytesFormatter.format(payload, frameCodec)}")
        // controlTransfer returns a negative value on failure.
        return sent >= 0
    }

    internal suspend fun startDataReceiveLoop(scope: CoroutineScope) {
        AppLogger.debug("USBDeviceManager", "startDataReceiveLoop: started")
        // Needs a standard connection and its IN endpoint; otherwise the method returns at once.
        val conn = connection ?: return
        val ep = inEndpoint ?: return

        // Runs while the scope is active and the state is CONNECTED. A thrown exception ends the
        // loop.
        while (scope.isActive && _connectionState.value == USBConnectionState.CONNECTED) {
            try {
                // HID reads use 64-byte GET_REPORT transfers and bulk reads take up to 512 bytes.
                // Each read has a 1 s timeout, so the loop rechecks its condition at least once a
                // second.
                val maxSize = if (hidMode) 64 else 512
                val buffer = ByteArray(maxSize)
                val bytesRead = if (hidMode) {
                    val ifaceId = usbInterface?.id ?: 0
                    conn.controlTransfer(
                        UsbConstants.USB_DIR_IN or UsbConstants.USB_TYPE_CLASS,
                        1, 0x0100, ifaceId, buffer, maxSize, 1000,
                    )
                } else {
                    conn.bulkTransfer(ep, buffer, buffer.size, 1000)
                }
                if (bytesRead > 0) {
                    val receivedData = buffer.copyOf(bytesRead)
                    val hexString = receivedData.joinToString("") { "%02X".format(it) }
                    AppLogger.debug(
                        "USBDeviceManager",
                        "dataReceiveLoop: received $bytesRead bytes: ${BytesFormatter.toHex(receivedData)}",
                    )
                    // tryEmit drops the chunk when 64 are pending for a slow collector.
                    val emitResult = dataReceivedFlow.tryEmit(
                        USBDataReceivedEvent(data = receivedData, hexString = hexString),
                    )
                    AppLogger.debug(
                        "USBDeviceManager",
                        "dataReceiveLoop: tryEmit result=$emitResult, subscribers=${dataReceivedFlow.subscriptionCount.value}",
                    )
                }
            } catch (e: Exception) {
                if (scope.isActive) AppLogger.error("USBDeviceManager", "dataReceiveLoop: error: ${e.message}", null)
                break
            }
        }
        AppLogger.debug("USBDeviceManager", "startDataReceiveLoop: stopped")
    }

    /**
     * 从拆分包中提取并组装完整包
     * @param buffer 输入缓冲区
     * @param assembler 包组装器
     * @return 组装后的完整包，数据不足时返回 null
     */
    fun tryExtractAndAssemble(
        buffer: ByteArrayOutputStream,
        assembler: FrameAssembler,
        subPacketSize: Int,
        mode: SplitLengthMode
    ): ByteArray? {
        // Loops while data remains. Each pass cuts one packet off the front and keeps the rest for
        // the next pass or call.
        while (buffer.size() > 0) {
            val data = buffer.toByteArray()
            val result = tryExtractPowerBankProtocolPacket(data, subPacketSize, mode)
            if (result == null) break
            val (packet, consumed) = result
            // The consumed bytes are removed by rewriting the remainder, and leftovers stay for
            // the next call.
            buffer.reset()
            if (consumed < data.size) {
                buffer.write(data, consumed, data.size - consumed)
            }
            // An empty packet means junk before the start byte was discarded, so the loop tries
            // again on the remaining bytes.
            if (packet.isEmpty()) continue
            AppLogger.d("USBDeviceManager", "tryExtractAndAssemble: extracted protocol packet, ${packet.size} bytes: ${BytesFormatter.format(packet, frameCodec)}")
            // The assembler returns the full frame only when the final fragment arrives, and null
            // while more are needed.
            val complete = assembler.assemblePacket(packet)
            if (complete != null) return complete
        }
        return null
    }

    /**
     * 按电源协议+分段规则提取一个完整协议包：
     * 1) 丢弃 SOF 之前的数据
     * 2) 读取协议头，按包长度或子包大小提取协议包（包括分包逻辑）
     */
    private fun tryExtractPowerBankProtocolPacket(data: ByteArray, fragmentSize: Int, mode: SplitLengthMode): Pair<ByteArray, Int>? {
        val codec = frameCodec
        val minimalHeaderSize = codec.headerSize
        // Too few bytes for a header return null, so the caller waits for more data.
        if (data.size < minimalHeaderSize) return null

        // 查找SOF标志位位置
        val sofIndex = data.indexOfFirst { it == codec.startByte() }
        // Without a start byte everything is discarded; with junk before the start byte only the
        // junk is consumed. Example: [x, y, SOF, ...] gives (empty, 2).
        if (sofIndex < 0) {
            AppLogger.w("USBDeviceManager", "tryExtractPowerBankProtocolPacket: no SOF found, discarding ${data.size} bytes")
            return Pair(byteArrayOf(), data.size)
        }
        if (sofIndex > 0) {
            AppLogger.w("USBDeviceManager", "tryExtractPowerBankProtocolPacket: discarding $sofIndex bytes before SOF")
            return Pair(byteArrayOf(), sofIndex)
        }
        if (data.size < codec.headerSize) return null

        // 读取协议头
        val flag = codec.readControl(data)
        // The fragment bits default to mask 0x30, with start 0x10, middle 0x20 and end 0x30 unless
        // the schema defines them. Zero means an unfragmented packet.
        val fragmentMask = codec.controlMask("fragmentSeq", 0x30)
        val isSplit = (fragmentMask and flag) != 0
        val fragmentSeq = flag and fragmentMask
        val payloadLen = codec.readPayloadLength(data)
        // The full length is the header plus the payload length from the header plus the checksum.
        // Example: a 6-byte header, payload 10 and a 2-byte checksum give 18 bytes.
        val packetLength = codec.headerSize + payloadLen + codec.checksumSize
        val seqStart = codec.resolveControlValue("fragmentSeq", "start", 0x10)
        val seqMiddle = codec.resolveControlValue("fragmentSeq", "middle", 0x20)
        val seqEnd = codec.resolveControlValue("fragmentSeq", "end", 0x30)

        if (isSplit) {
            data class SplitRule(val splitName: String)

            val rule: SplitRule? = when (fragmentSeq) {
                seqStart -> SplitRule("start")
                seqMiddle -> SplitRule("middle")
                seqEnd -> SplitRule("end")
                else -> null
            }

            when (fragmentSeq) {
                // A start fragment is always fragmentSize bytes, 64 on standard USB, whatever the
                // mode.
                seqStart -> {
                    // start分包始终按子包大小提取
                    if (data.size >= fragmentSize) {
                        val splitPacket = data.copyOfRange(0, fragmentSize)
                        AppLogger.d("USBDeviceManager", "tryExtractPowerBankProtocolPacket: split ${rule?.splitName ?: "unknown"} frame, ${splitPacket.size} bytes (sub-packet size)")
                        return Pair(splitPacket, fragmentSize)
                    }
                    AppLogger.d("USBDeviceManager", "tryExtractPowerBankProtocolPacket: split ${rule?.splitName ?: "unknown"} frame, need $fragmentSize bytes, have ${data.size}")
                    return null
                }
                seqMiddle, seqEnd -> {
                    // PER_SUB_PACKET_SIZE cuts middle and end fragments at fragmentSize, while
                    // PER_PACKET_LENGTH uses the length in the header.
                    if (mode == SplitLengthMode.PER_SUB_PACKET_SIZE) {
                        if (data.size >= fragmentSize) {
                            val splitPacket = data.copyOfRange(0, fragmentSize)
                            AppLogger.d("USBDeviceManager", "tryExtractPowerBankProtocolPacket: split ${rule?.splitName ?: "unknown"} frame, ${splitPacket.size} bytes (sub-packet size)")
                            return Pair(splitPacket, fragmentSize)
                        }
                        AppLogger.d("USBDeviceManager", "tryExtractPowerBankProtocolPacket: split ${rule?.splitName ?: "unknown"} frame, need $fragmentSize bytes, have ${data.size}")
                        return null
                    }
                    val fullLength = packetLength
                    if (data.size < fullLength) {
                        AppLogger.d("USBDeviceManager", "tryExtractPowerBankProtocolPacket: split ${rule?.splitName ?: "unknown"} frame, need $fullLength bytes, have ${data.size}")
                        return null
                    }
                    val splitPacket = data.copyOfRange(0, fullLength)
                    AppLogger.d("USBDeviceManager", "tryExtractPowerBankProtocolPacket: split ${rule?.splitName ?: "unknown"} frame, ${splitPacket.size} bytes (length-based)")
                    return Pair(splitPacket, fullLength)
                }
                else -> {
                    // A fragment value that matches none of the three returns null and leaves the
                    // bytes in place.
                    AppLogger.w("USBDeviceManager", "tryExtractPowerBankProtocolPacket: unknown split seq=${rule?.splitName ?: "unknown"} (0x${fragmentSeq.toString(16)})")
                    return null
                }
            }
        } else {
            // 不分包直接返回
            if (data.size < packetLength) {
                AppLogger.d("USBDeviceManager", "tryExtractPowerBankProtocolPacket: need $packetLength bytes, have ${data.size}, waiting...")
                return null
            }
            // An unfragmented packet is returned with exactly its own length consumed.
            return Pair(data.copyOfRange(0, packetLength), packetLength)
        }
    }

    /**
     * 构建完整指令
     */
    fun buildFrame(command: Int, serialNumber: Int, data: ByteArray): ByteArray? {
        val codec = frameCodec
        // Only serial number 1, commands 0 to 255 and data at least one header long are accepted;
        // anything else returns null.
        if (serialNumber == 1 && command >= 0 && command < 256 && data.size >= codec.headerSize) {
            // 数据中出现SOF标志时不构建
            for (b in data) {
                // Any byte in the data that equals the start byte rejects it.
                if (b == codec.startByte()) {
                    return null
                }
            }
            // 按 [tag(1)][len(1)][value(len)] 逐段遍历，结束位置须恰好落在校验和之前
            var offset = 0
            var payloadLength: Int? = null
            // Walks [tag][len][value] segments from offset 0, and the walk must end exactly
            // checksumSize bytes before the end. Example: with checksumSize 2 and the 9 bytes 01
            // 02 aa bb 03 01 cc x x, the segments end at 4 and then 7 = 9 - 2, so payloadLength is
            // 7.
            while (true) {
                val next = offset + 2
                if (next > data.size - codec.checksumSize) break
                offset = (data[offset + 1].toInt() and 0xFF) + next
                if (offset > data.size - codec.checksumSize) break
                if (offset == data.size - codec.checksumSize) {
                    payloadLength = offset
                    break
                }
            }
            if (payloadLength != null) {
                if (payloadLength > 0 && data.size >= codec.checksumSize + payloadLength) {
                    val payload = data.copyOfRange(0, payloadLength)
                    // The trailing checksumSize bytes are not used; the checksum is recomputed
                    // over the payload.
                    val checksum = codec.checksum(payload)
                    return codec.encodeFrame(
                        command,
                        payload,
                        serialNumber,
                        codec.buildHeader(0, true),
                        0,
                        checksum
                    )
                }
            }
            return null
        }
        return null
    }

    // ========================================================================================
    // MIDI / WCH compatibility channel
    // ========================================================================================

    /** The SysEx decoder for [codec], the counterpart of [encodePayload]. */
    @Suppress("UNCHECKED_CAST")
    private fun sysexDecoder(codec: MidiTransportCodec): (ByteArray) -> ByteArray? = when (codec) {
        // Each codec gets its own decoder, except that SYSEX_7BIT and RAW_POWER_BANK share one.
        // The cast is unchecked.
        MidiTransportCodec.WCH_SYSEX -> ByteArrayFunction()
        MidiTransportCodec.POWER_BANK_SYSEX_7BIT -> ByteArrayMapper()
        MidiTransportCodec.NEW_POWER_BANK_SYSEX_7BIT -> ByteMapper(0)
        MidiTransportCodec.RAW_POWER_BANK, MidiTransportCodec.SYSEX_7BIT -> ByteFormatter(0)
    } as (ByteArray) -> ByteArray?

    /** A queried status result, published as the user-config state. */
    internal fun publishProtocolStatus(result: CommandResult) {
        // Publishes a queried result to the flow exposed as userConfig.
        _lastResponse.value = result
    }

    /** The MIDI device opened: a power bank gets the WCH handshake; the channel is then connected. */
    fun onMidiDeviceFound(result: CompletableDeferred<Result<Unit>>, dev: MidiDeviceInfo) {
        val nm = UsbMidiDeviceManager.DisplayNameResolver.displayName(dev)
        // Only a power bank name gets the handshake. A failed send is only logged, and the
        // connection is still marked up.
        if (PowerBankNameFilter.isPowerBankName(nm)) {
            AppLogger.d(TAG, "midi: send WCH handshake sysex=${BytesFormatter.toHex(FRAME_MARKER)}")
            val sent = midiController.sendBytes(FRAME_MARKER)
            if (!sent) AppLogger.i(TAG, "midi: WCH handshake send failed")
        }
        // From here on, executePowerBankProtocolCommand and currentChannel route through MIDI.
        _connecting = true
        _midiState.value = USBConnectionState.CONNECTED
        AppLogger.d(TAG, "connectViaMidi: connected $nm")
        // Completes the deferred that the connecting caller waits on.
        result.complete(Result.success(Unit))
    }

    fun onMidiConnectError(result: CompletableDeferred<Result<Unit>>, msg: String) {
        // Clears the MIDI flag and completes the waiting caller with a failure.
        _connecting = false
        _midiState.value = USBConnectionState.DISCONNECTED
        AppLogger.e(TAG, "connectViaMidi: error: $msg")
        result.complete(Result.failure(Exception("MIDI connect error: $msg")))
    }

    fun encodePayload(raw: ByteArray): ByteArray = when (midiCodec) {
        // Each codec wraps the raw protocol packet in its own SysEx form; RAW_POWER_BANK sends the
        // packet unchanged.
        MidiTransportCodec.WCH_SYSEX -> SysexCodec.encodeWithHeader(raw)
        MidiTransportCodec.SYSEX_7BIT -> SysexCodec.encodeSysex(raw, SysexCodec.PREFIX_BETA)
        MidiTransportCodec.POWER_BANK_SYSEX_7BIT -> SysexCodec.encodeSysex(raw, SysexCodec.PREFIX_GAMMA)
        MidiTransportCodec.NEW_POWER_BANK_SYSEX_7BIT -> SysexCodec.encodeSysex(raw, SysexCodec.PREFIX_ALPHA)
        MidiTransportCodec.RAW_POWER_BANK -> raw
    }

    val chunkSize: Int get() = when (midiCodec) {
        // The protocol-level packet size before SysEx encoding: 32 bytes for WCH, 100 for the
        // other codecs.
        MidiTransportCodec.WCH_SYSEX -> 32
        else -> 100
    }

    /**
     * 通过 MIDI 发送充电宝命令并等待响应
     * 未连接、拆包失败、发送失败时返回 null
     */
    suspend fun sendAndReceiveMidiPowerBank(data: ByteArray, timeout: Long = 3000L): ByteArray? {
        return withContext(Dispatchers.IO) {
            // Runs on the IO dispatcher under the mutex, so only one MIDI exchange runs at a time.
            powerBankMidiMutex.withLock {
                // Requests are accepted when either MIDI or WCH is up; otherwise the method
                // returns null without touching state.
                if (!_connecting && !wchOpened) {
                    AppLogger.w(TAG, "sendAndReceiveMidiPowerBank: MIDI not connected")
                    return@withLock null
                }

                val splitPackets: List<ByteArray> = try {
                    FrameSplitter(powerBankProtocolContext.frameCodec).split(chunkSize, data)
                } catch (e: Exception) {
                    AppLogger.w(TAG, "sendAndReceiveMidiPowerBank: protocol split failed: ${e.message}")
                    return@withLock null
                }
                AppLogger.d(TAG, "sendAndReceiveMidiPowerBank: sending ${data.size} bytes, packets=${splitPackets.size}, packetSize=$chunkSize, codec=$midiCodec")

                val expectedResponse = CompletableDeferred<ByteArray?>()

                try {
                    // Any pending deferred from an earlier request is failed and replaced. The
                    // response buffer and assembler start fresh, so leftovers cannot join this
                    // response.
                    synchronized(lock) {
                        frameJob?.completeExceptionally(Exception("MIDI request replaced"))
                        frameJob = expectedResponse
                        // Stores the unsigned bytes 2 and 3 of the frame, or -1 when the frame is
                        // too short.
                        lastPacketIndex = if (data.size >= 3) data[2].toInt() and 0xFF else -1
                        expectedSequence = if (data.size >= 4) data[3].toInt() and 0xFF else -1
                        responseBuffer = ByteArrayOutputStream()
                        midiAssembler = powerBankProtocolContext.createFrameAssembler()
                    }

                    splitPackets.forEachIndexed { index, packet ->
                        val encodedPacket = encodePayload(packet)
                        AppLogger.d(
                            TAG,
                            "sendAndReceiveMidiPowerBank: send packet[${index + 1}/${splitPackets.size}], payload=${packet.size}, encoded=${encodedPacket.size}, codec=$midiCodec, head=${BytesFormatter.toHex(encodedPacket)}"
                        )
                        // Each packet is encoded and sent in order, 20 ms apart. A failed send
                        // fails the deferred and returns null.
                        val sent = midiController.sendBytes(encodedPacket)
                        if (!sent) {
                            if (!expectedResponse.isCompleted) {
                                expectedResponse.completeExceptionally(Exception("MIDI send failed"))
                            }
                            return@withLock null
                        }
                        if (index < splitPackets.lastIndex) {
                            delay(20L)
                        }
                    }

                    // Returns null on timeout. If the deferred was completed exceptionally, by
                    // disconnectMidi or by a replacing request, await throws out of this method.
                    withTimeoutOrNull(timeout) { expectedResponse.await() }
                } finally {
                    synchronized(lock) {
                        // frameJob is cleared only if it still holds this request's deferred, so a
                        // newer request is not dropped. Completing with null afterwards makes any
                        // late completion a no-op.
                        if (frameJob === expectedResponse) {
                            frameJob = null
                        }
                        lastPacketIndex = -1
                        expectedSequence = -1
                    }
                    if (!expectedResponse.isCompleted) {
                        expectedResponse.complete(null)
                    }
                }
            }
        }
    }

    suspend fun sendHexDataViaActiveChannel(hexData: String): Result<ByteArray> {
        return withContext(Dispatchers.IO) {
            runCatching {
                // Invalid hex fails with the input length in the message.
                val payload = hexStringToByteArray(hexData) ?: error("无效的十六进制数据，length=${hexData.length}")
                // Executes the frame directly with a 3 s timeout, without commandChannel, so the
                // queue does not order it against queued commands. No response counts as a
                // failure.
                executePowerBankProtocolCommand(payload, 3000L) ?: error("USB 未响应")
            }
        }
    }
}
