package com.dratanex.device.usb

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbManager
import app.device.factory.ThingCleanSource
import command.mapper.CommandResultMapper
import com.dratanex.care.domain.model.CommandResult
import com.dratanex.devicedatastateport.cleaner.ThingSourceChannel
import com.dratanex.protocol.dynamic.ProtocolSchemeContext
import com.dratanex.protocol.dynamic.ProtocolTransport
import com.dratanex.protocol.dynamic.frame.FrameAssembler
import com.dratanex.protocol.dynamic.frame.FrameCodec
import com.dratanex.protocol.dynamic.schema.SchemaManager
import com.dratanex.thingmodel.PowerBankThingModelProductConfig
import com.dratanex.thingmodel.ThingServiceResult
import devicedata.state.DeviceDataStateStore
import logging.AppLogger
import session.UsbSessionTracker
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import java.util.concurrent.atomic.AtomicBoolean

/**
 * USB facade: owns the STANDARD_USB/WCH/MIDI transport channels and raw command execution.
 */
class USBDeviceManager : UsbDeviceController {


    enum class ChipChannel { STANDARD_USB, WCH, MIDI }

    companion object {
        @Volatile
        @JvmField
        var instance: USBDeviceManager? = null

        fun getInstance(): USBDeviceManager {
            return instance ?: synchronized(this) {
                instance ?: USBDeviceManager().also { instance = it }
            }

        }

        @JvmField
        val SYNC_HEADER = byteArrayOf(
            0x55.toByte(), 0xAA.toByte(), 0x12, 0x34,
            0x56, 0x78, 0x9A.toByte(), 0xBC.toByte()
        )

        @JvmField
        val FRAME_MARKER = byteArrayOf(
            0xF0.toByte(), 0x00, 0x22, 0x21, 0x55, 0x09, 0x00, 0x61,
            0x61, 0x28, 0x56, 0x2E, 0x44, 0x57, 0x6D, 0xF7.toByte()
        )
    }

    var usbEndpoint: UsbEndpoint? = null
    var endpointClaimed: Boolean = false

    @Volatile
    var connectionStep: Int = 0
    var monitorJob: Job? = null

    @Volatile
    var lastAuthenticatedDevicePath: String? = null

    @Volatile
    var currentDeviceSerial: String? = null
        private set

    @Volatile
    var deviceSerial: String? = null
        private set

    @Volatile
    var connectionMonitor: UsbDeviceIdentity? = null

    @Volatile
    var lastActiveAt: Long = 0L

    @Volatile
    var deviceReady: Boolean = false

    @Volatile
    var connecting: Boolean = false
    var pendingResponse: CancellableContinuation<ByteArray>? = null
    var frameAssembler: FrameAssembler? = null

    @Volatile
    var authenticated: Boolean = false
    var productConfig: PowerBankThingModelProductConfig? = null
    var dataStateStore: DeviceDataStateStore? = null
    var serialNo: String? = null

    @Volatile
    lateinit var powerBankProtocolContext: ProtocolSchemeContext
    var context: Context? = null
    var usbManager: UsbManager? = null
    val _connectionState: MutableStateFlow<USBConnectionState>
    val connectionState: StateFlow<USBConnectionState>
    val _incomingFrames: MutableSharedFlow<ByteArray>
    val incomingFrames: SharedFlow<ByteArray>
    val _logEvents: MutableSharedFlow<String>
    val logEvents: SharedFlow<String>
    val commandFlow: MutableSharedFlow<USBDeviceDiscoveryEvent>
    val _currentDevice: MutableStateFlow<UsbDevice?>
    val _propertyValues: MutableStateFlow<Map<String, Any?>>
    val propertyValues: StateFlow<Map<String, Any?>>
    val _firmwareVersion: MutableStateFlow<String?>
    val _connectionProgress: MutableStateFlow<Int>
    val scope: CoroutineScope
    val initialized: AtomicBoolean
    val sessionTracker: UsbSessionTracker
    val usbEventReceiver: UsbEventReceiver
    val lock: Any


    /**
     * powerBankProtocolContext is lateinit. Reading this before loadProtocolSchema has run throws
     * UninitializedPropertyAccessException.
     */
    val frameCodec: FrameCodec
        get() = powerBankProtocolContext.frameCodec


    /**
     * Throws IllegalStateException until dataStateStore is set, so callers that apply updates fail
     * rather than drop data.
     */
    val thingModelGateway: DeviceDataStateStore
        get() = dataStateStore ?: error("USB PowerBank thing model gateway is not ready. Authenticate USB device first.")


    /**
     * Each branch returns a suspend lambda with a 10000 ms reply timeout.
     */
    fun getSendAndReceiveForChannel(channel: ChipChannel): suspend (ByteArray) -> ByteArray = when (channel) {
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
     * Returns false when no UsbManager has been set.
     */
    fun hasUsbPermission(device: UsbDevice): Boolean = usbManager?.hasPermission(device) == true

    /**
     * Null or failed results are ignored without any update to the thing model.
     */
    fun reportCommandResult(result: CommandResult?) {
        if (result == null || !result.success) {
            return
        }
        val converter = powerBankProtocolContext.commandConverter
        val message = converter.convert(
            result = CommandResultMapper.toProtocolResult(result),
            transport = ProtocolTransport.USB,
        )
        thingModelGateway.applyRawUpdate(
            values = message.values,
            source = ThingCleanSource(
                deviceType = productConfig?.productKey.orEmpty(),
                deviceSerialNo = serialNo,
                channel = ThingSourceChannel.LOCAL_USB,
                commandId = message.cmd,
                commandName = message.cmdName,
                schemaVersion = message.schemaVersion,
                receivedAt = System.currentTimeMillis(),
            ),
        )
    }

    /**
     * Loads USB protocol schema from a custom asset path and resets schema-related caches for connect flow.
     * Throws when loading fails.
     */

    fun loadProtocolSchema(schemaAssetPath: String) {
        // Until init has stored a Context this throws IllegalStateException before any schema work
        // starts.
        val appContext = checkNotNull(context) {
            "USBDeviceManager.init(context) must be called first"
        }
        val schemaManager = SchemaManager().also {
            it.initialize(appContext.applicationContext, schemaAssetPath)
        }
        // This local shadows the context property, so from here on context is the new
        // ProtocolSchemeContext and not the Android Context.
        val context = ProtocolSchemeContext(schemaManager)

        check(schemaManager.isInitialized()) {
            "Failed to load protocol schema: $schemaAssetPath"
        }

        // The new context and assembler are assigned only after the check passes, so a failed load
        // leaves the previous schema, assembler and connectionStep untouched.
        powerBankProtocolContext = context
        frameAssembler = powerBankProtocolContext.createFrameAssembler()
        connectionStep = 0
    }

    /**
     * Reports available while a connection is still in progress, not only once connected or
     * authenticated.
     */
    override fun isAvailable(): Boolean = isConnected || authenticated || connecting


    /**
     * 按 subCommand 执行异常历史服务：0/1 查询，2 清空。
     */
    @Throws(USBProtocolCommandException::class)
    suspend fun invokeExceptionHistoryThingService(
        serviceName: String,
        params: Map<String, Any?>,
        timeoutMs: Long,
    ): ThingServiceResult {
        // Empty params are rejected before subCommand is read, even for a query.
        if (params.isEmpty()) {

            throw USBProtocolCommandException(
                USBProtocolCommandError.PARAM_ERROR,
                "params 参数缺失或为空"
            )
        }

        // A missing or non-numeric subCommand becomes -1 and is rejected. Number.toInt truncates,
        // so 1.9 queries and 2.5 clears.
        val subCommand = (params["subCommand"] as? Number)?.toInt() ?: -1
        val data = when (subCommand) {
            0, 1 -> fetchAllExceptionHistoryThingData()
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
        // This path always reports success with code "0". Any failure leaves as an exception.
        return ThingServiceResult(
            success = true,
            code = "0",
            message = "",
            service = serviceName,
            data = data,
            channel = ThingSourceChannel.LOCAL_USB,
        )
    }


    /**
     * The channel is torn down first, then state is reset. The state reset and event still run
     * when no channel is active.
     */
    override fun close() {
        val channel = currentChannel()
        AppLogger.log("USBDeviceManager", "disconnectActiveChannel: channel=$channel")
        when (channel) {
            ChipChannel.STANDARD_USB -> closeMidiChannel()
            ChipChannel.WCH -> disconnectMidi()
            ChipChannel.MIDI -> disconnect()
            null -> AppLogger.log("USBDeviceManager", "disconnectActiveChannel: no active channel")
        }
        _connectionState.value = USBConnectionState.DISCONNECTED
        lastAuthenticatedDevicePath = null
        clearDeviceInfoCache()
        // tryEmit never suspends, so the event is dropped when the flow cannot take it at once.
        commandFlow.tryEmit(USBDeviceDiscoveryEvent.DeviceDetached)
        AppLogger.log(
            "USBDeviceManager",
            "disconnectActiveChannel: connectionState=DISCONNECTED, lastAuthenticatedDevicePath cleared"
        )

    }

    suspend fun invokeThingService(
        serviceName: String,
        params: LinkedHashMap<String, Any?>,
        timeoutMs: Long,
    ): ThingServiceResult {
        // Surrounding whitespace is dropped, so " GetExceptionHistory " still takes the
        // exception-history route.
        val targetService = serviceName.trim()
        if (targetService.isBlank()) {
            throw USBProtocolCommandException(
                USBProtocolCommandError.PARAM_ERROR,
                "service/serviceName/identifier 参数缺失"
            )
        }
        // Routed before the schema lookup, so exception history never goes through the generic
        // path.
        if (targetService == "GetExceptionHistory") {
            return invokeExceptionHistoryThingService(targetService, params, timeoutMs)
        }

        // schema 中找不到该命令名时，改用首字母小写的命令名
        val commandName =
            if (powerBankProtocolContext.schemaManager.getCommandSchemaByName(targetService) != null) {
                targetService
            } else {
                // For example, "GetStatus" becomes "getStatus". The lowered name is not looked up
                // again before it is executed.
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
            channel = ThingSourceChannel.LOCAL_USB,
        )
    }

    override suspend fun openWchDevice(vendorId: Int, productId: Int): Result<Unit> =
        withContext(Dispatchers.IO) {
            openWchDevice(this@USBDeviceManager)
        }

    override fun getDevices(): Map<String, UsbDevice> {
        // With no UsbManager set this returns an empty map rather than null.
        return usbManager?.deviceList.orEmpty()
    }

    override fun addKnownDevice(identity: UsbDeviceIdentity) {
        // Only one identity is kept, so each call replaces the previous one.
        connectionMonitor = identity
    }


}
