package com.dratanex.device.usb

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import logging.AppLogger
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.devicedatastateport.cleaner.ThingSourceChannel
import com.dratanex.protocol.dynamic.ProtocolSchemeContext
import com.dratanex.thingmodel.PowerBankThingModelProductConfig
import com.dratanex.thingmodel.ThingModelRuntimeRegistry
import com.dratanex.thingmodel.ThingWriteResult
import devicedata.state.DeviceDataStateStore
import java.io.ByteArrayOutputStream
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex

class USBDeviceManager : UsbDeviceController {

    companion object {
        private const val LOG_TAG = "USBDeviceManager"

        /**
         * The second null check inside the lock keeps two threads that both passed the first check
         * from creating two managers.
         */
        fun getInstance(): USBDeviceManager =
            instance ?: synchronized(this) {
                instance ?: USBDeviceManager().also { instance = it }
            }
    }

    @Volatile
    private lateinit var powerBankProtocolContext: ProtocolSchemeContext

    private var appContext: Context? = null
    private var usbManager: UsbManager? = null
    private var usbDevice: UsbDevice? = null

    private val _connectionState: MutableStateFlow<USBConnectionState>
    override val connectionState: StateFlow<USBConnectionState>

    override val inputEvents: SharedFlow<UsbButtonEvent>

    private var dataStateStore: DeviceDataStateStore? = null
    private var deviceSerial: String? = null

    // ---- 后台状态轮询 ----
    private val commandScope: CoroutineScope
    private val commandChannel: Channel<PowerBankProtocolCommand>
    private val scopeJob: Job

    private val closing: AtomicBoolean
    private val connecting: AtomicBoolean

    /** 是否启用自动发现；为 false 时 checkAndAuthenticateOnResume 直接跳过。 */
    @Volatile
    private var autoDiscoveryEnabled = false

    private val mutex: Mutex

    @Volatile
    private var cachedSerialNo: String? = null
    private var authenticated = false

    // 设备信息缓存
    private val batteryFlow: MutableStateFlow<BatteryInfo?>
    private val portFlow: MutableStateFlow<PortStatus?>
    private val lastResponse: MutableStateFlow<ByteArray?>
    private val alarmFlow: MutableStateFlow<AlarmStatus?>
    private val deviceInfoFlow: MutableStateFlow<DeviceStatusSnapshot?>
    @Volatile
    private var lastActivityTime = 0L
    @Volatile
    private var hidMode = false
    @Volatile
    private var lastAuthPath: String? = null  // 认证成功时的设备路径，checkAndAuthenticateOnResume 用于去重
    @Volatile
    private var dialogDevicePath: String? = null
    private var connectionJob: Job? = null  // 后台状态轮询任务

    // 响应缓冲区
    private var responseBuffer: ByteArrayOutputStream

    private val deviceInfoFlowRef: StateFlow<Map<String, Any?>?>
    private val deviceState2: MutableStateFlow<WchConnectionState>
    @Volatile
    private var connecting2: Boolean = false
    @Volatile
    private var authenticated2: Boolean = false
    private var productConfig: PowerBankThingModelProductConfig? = null

    private val channelState: MutableStateFlow<String?>


    // ======== Coroutine-based Command Scope ========

    suspend fun sendPowerBankFrameAndReceive(frame: ByteArray, timeoutMs: Long): ByteArray? {
        // The caller suspends until the channel's consumer completes this deferred. timeoutMs
        // travels with the command and no timeout is applied here.
        val result = CompletableDeferred<ByteArray?>()
        commandChannel.send(PowerBankProtocolCommand(frame, timeoutMs, result))
        return result.await()
    }


    override suspend fun connect(device: UsbDevice, timeoutMs: Long): Result<Unit> {
        val mgr = usbManager ?: return Result.failure(Exception("UsbManager not available, call init() first"))

        // 已连接且是同一设备 → 返回失败
        if (isConnected()) {
            // The same device path is refused rather than reopened; a different device is
            // disconnected first so only one stays open.
            if (usbDevice?.deviceName == device.deviceName) {
                return Result.failure(Exception("Device already connected"))
            }
        }

        // 已连接其他设备 → 先断开
        if (isConnected()) {
            disconnect()
        }

        // CONNECTING is set before the permission request, so every failure path below must reset
        // it to DISCONNECTED.
        _connectionState.value = USBConnectionState.CONNECTING

        try {
            // Check permission
            if (!hasUsbPermission(device)) {
                AppLogger.debug(LOG_TAG, "connect: no permission, requesting...")
                val granted = requestPermissionAndWait(device, timeoutMs)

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

        return try {
            openDevice(mgr, device)
        } catch (e: Exception) {
            AppLogger.error(LOG_TAG, "connect: exception: ${e.message}", null)
            _connectionState.value = USBConnectionState.DISCONNECTED
            Result.failure(e)
        }
    }

    suspend fun setThingProperties(
        props: LinkedHashMap<String, Any>,
        timeoutMs: Long
    ): ThingWriteResult {
        // Required: with an empty key set, the `all` check below is true for every command, so any
        // tlv_write command would be picked.
        if (props.isEmpty()) {
            throw USBProtocolCommandException(
                USBProtocolCommandError.PARAM_ERROR,
                "properties 参数缺失或为空"
            )
        }
        val propertyNames = props.keys
        val schema = powerBankProtocolContext.schemaManager.schema
            ?: throw USBProtocolCommandException(
                USBProtocolCommandError.SCHEMA_NOT_FOUND,
                "协议 Schema 未初始化"
            )
        // Candidates are tlv_write commands whose fields cover every property name. Command 0x10
        // sorts first, then the rest by ascending code. If 0x05, 0x10 and 0x12 all match, the
        // order is 0x10, 0x05, 0x12.
        val candidates = schema.commands.values
            .filter { it.requestMode == "tlv_write" }
            .filter { command ->
                val fieldNames = command.fields.values.map { it.name }.toSet()
                // All properties must fit in one command. Properties split across two commands
                // give no candidate and end in SCHEMA_NOT_FOUND.
                propertyNames.all { it in fieldNames }
            }
            .sortedWith(
                compareBy(
                    { if (it.commandCode == 0x10) 0 else 1 },
                    { it.commandCode }
                )
            )
        val commandName = candidates.firstOrNull()?.name
            ?: throw USBProtocolCommandException(
                USBProtocolCommandError.SCHEMA_NOT_FOUND,
                "未找到可写入属性 ${props.keys.joinToString()} 的动态协议命令"
            )
        val result = executeSchemaCommandByName(commandName, emptyList(), props, timeoutMs)
        return ThingWriteResult(
            success = result.success,
            errorCode = errorCodeOf(result),
            errorMessage = errorMessageOf(result),
            rawResult = toResultMap(result),
            sourceChannel = ThingSourceChannel.LOCAL_USB
        )
    }


    /**
     * 启动后台状态轮询。
     * 每 30 秒发送一个 cmd 0x61 查询头读取电池/模式/温度。
     * 仅在 CONNECTED + authenticated 时生效。
     */
    fun startStatusPolling() {
        // Cancelling any earlier job first keeps at most one polling loop running.
        stopStatusPolling()
        connectionJob = launchCoroutine(commandScope) {
            while (true) {
                try {
                    // The delay comes first, so the first query goes out 30 s after start, and
                    // every state check sees fresh values.
                    kotlinx.coroutines.delay(30_000L)
                    // Once disconnected or unauthenticated the loop ends for good; polling only
                    // resumes through another startStatusPolling call.
                    if (_connectionState.value != USBConnectionState.CONNECTED || !authenticated) break

                    // With no serial yet, this cycle is skipped and the loop waits another 30 s.
                    val serial = cachedSerialNo ?: continue
                    val key = powerBankProtocolContext.calculateCommunicationKey(serial)
                    val query = powerBankProtocolContext.schemaManager
                        .buildReadFrame2(0x61, 0x02, null, key)
                    AppLogger.debug(LOG_TAG, "statusPoll: sending query 0x61")

                    try {
                        val response = sendPowerBankFrameAndReceive(query, 5000)
                        if (response == null) {
                            AppLogger.debug(LOG_TAG, "statusPoll: no response")
                        }
                    } catch (e: Exception) {
                        AppLogger.debug(LOG_TAG, "statusPoll failed: ${e.message}")
                        // Failures while still connected are treated as transient and the loop
                        // keeps polling.
                        if (_connectionState.value != USBConnectionState.CONNECTED) break
                    }
                } catch (_: kotlinx.coroutines.CancellationException) {
                    break
                } catch (e: Exception) {
                    AppLogger.debug(LOG_TAG, "statusPoll unexpected: ${e.message}")
                    if (_connectionState.value != USBConnectionState.CONNECTED) break
                }
            }
            AppLogger.debug(LOG_TAG, "statusPoll: exited")
        }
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
        AppLogger.debug(LOG_TAG, "checkAndAuthenticateOnResume: handledDevicePath=$handledDevicePath, connState=${_connectionState.value}, lastAuthPath=$lastAuthPath, dialogPath=$dialogDevicePath, dialogSN=$cachedSerialNo")

        // 自动发现未启用 → 跳过
        if (!autoDiscoveryEnabled) {
            AppLogger.debug(LOG_TAG, "checkAndAuthenticateOnResume: auto discovery disabled, skip")
            return
        }

        // ── 0. 遍历 USB 设备：是否有支持的设备物理存在？ ──
        val attachedDevice = getDevices().values.firstOrNull { d -> isSupportedDevice(d) }
        AppLogger.debug(LOG_TAG, "checkAndAuthenticateOnResume attachedDevice=${attachedDevice?.deviceName}")
        if (attachedDevice == null) {
            AppLogger.debug(LOG_TAG, "checkAndAuthenticateOnResume: no USB device attached")
            // 物理设备已不存在但连接状态残留 → 清理
            if (_connectionState.value == USBConnectionState.CONNECTED) {
                AppLogger.debug(LOG_TAG, "checkAndAuthenticateOnResume: no USB device attached but state connected, disconnecting")
                // A CONNECTED state with no device attached is stale, so it is closed instead of
                // skipped.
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
        connectAndAuthenticate(attachedDevice)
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
        stopStatusPolling()
        batteryFlow.value = null
        portFlow.value = null
        lastResponse.value = null
        alarmFlow.value = null
        deviceInfoFlow.value = null
        lastActivityTime = 0L
        // The store and serial are used before being nulled below; reversing the order would leave
        // LOCAL_USB entries registered.
        dataStateStore?.removeBySource(ThingSourceChannel.LOCAL_USB)
        deviceSerial?.let { ThingModelRuntimeRegistry.unregister(it, ThingSourceChannel.LOCAL_USB) }
        dataStateStore = null
        productConfig = null
        deviceSerial = null
        // Reading the lateinit property before assignment would throw, so the reset is skipped
        // when no protocol context exists yet.
        if (::powerBankProtocolContext.isInitialized) {
            val commandBuilder = powerBankProtocolContext.commandBuilder
            // The sequence restarts at 0 under the builder's monitor, so it cannot interleave with
            // code synchronizing on the same builder.
            synchronized(commandBuilder) {
                commandBuilder.sequence = 0
            }
        }
        AppLogger.info(LOG_TAG, "clearDeviceInfoCache: all cached results cleared")
    }

    suspend fun syncDeviceSystemTimeAfterAuth() {
        if (!::powerBankProtocolContext.isInitialized) {
            AppLogger.warn(LOG_TAG, "syncDeviceSystemTimeAfterAuth: SchemaManager not initialized, skip")
            return
        }
        try {
            // Seconds since the epoch: 1_234_567_890_123 ms becomes 1_234_567_890.
            val timestamp = System.currentTimeMillis() / 1000
            // 动态协议：通过 Schema 命令转换 systemTime 字段
            val writeFrame = powerBankProtocolContext.commandBuilder.buildFrame(
                "setUserConfig", mapOf("systemTime" to timestamp), null
            )
            AppLogger.debug(LOG_TAG, "syncDeviceSystemTimeAfterAuth: sending cmd 0x05, systemTime=$timestamp")
            val response = sendPowerBankFrameAndReceive(writeFrame, 10_000)
            if (response != null) {
                // Uses a monotonic clock, unaffected by wall-clock changes; 0 means no recorded
                // activity.
                lastActivityTime = android.os.SystemClock.elapsedRealtime()
                AppLogger.debug(LOG_TAG, "syncDeviceSystemTimeAfterAuth: ok, response ${response.size} bytes")
            } else {
                AppLogger.error(LOG_TAG, "syncDeviceSystemTimeAfterAuth: no response", null)
            }
        } catch (e: Exception) {
            // Errors are only logged, so a failed time sync never fails the caller.
            AppLogger.error(LOG_TAG, "syncDeviceSystemTimeAfterAuth: ${e.message}", null)
        }
    }

    /** 关闭 MIDI 兼容通道 */
    fun closeMidiChannel() {
        // Without an open or pending channel this is a no-op, so repeated calls neither log nor
        // change the state again.
        if (!authenticated2 && !connecting2) return
        authenticated2 = false
        disconnectMidi()
        AppLogger.debug(LOG_TAG, "wch: MIDI compatibility channel closed")
        emitWchLog("设备已关闭")
        deviceState2.value = WchConnectionState.CLOSED
    }

}
