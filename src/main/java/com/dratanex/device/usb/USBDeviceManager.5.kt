package com.dratanex.device.usb

import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import com.dratanex.care.domain.model.CommandResult
import com.dratanex.care.domain.model.ExceptionHistoryItem
import com.dratanex.care.domain.model.ExceptionHistoryResult
import com.dratanex.protocol.dynamic.ProtocolSchemeContext
import com.dratanex.protocol.dynamic.frame.FrameAssembler
import java.io.Serializable
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import logging.AppLogger
import command.mapper.CommandResultMapper

class USBDeviceManager : UsbDeviceController {

    companion object {
        private const val LOG_TAG = "USBDeviceManager"

        @Volatile
        private var instance: USBDeviceManager? = null

        fun getInstance(): USBDeviceManager =
            instance ?: synchronized(this) {
                instance ?: USBDeviceManager().also { instance = it }
            }
    }

    // ========================
    // 内部状态
    // ========================

    var connection: UsbDeviceConnection? = null
    var usbInterface: UsbInterface? = null
    var inEndpoint: UsbEndpoint? = null
    var useControlTransfer: Boolean = false

    @Volatile
    var connectAttempts: Int = 0
    var pollingJob: Job? = null
    var readJob: Job? = null
    var frameAssembler: FrameAssembler? = null
    var deviceName: String? = null

    @Volatile
    lateinit var powerBankProtocolContext: ProtocolSchemeContext

    val _connectionState = MutableStateFlow(USBConnectionState.DISCONNECTED)
    val _port = MutableStateFlow<CommandResult?>(null)
    val _deviceInfo = MutableStateFlow<CommandResult?>(null)
    val _battery = MutableStateFlow<CommandResult?>(null)
    /**
     * With replay 0, events emitted while nobody collects are not kept for later subscribers.
     */
    val _deviceEvents = MutableSharedFlow<DeviceEvent?>(replay = 0)
    val _lastResponse = MutableStateFlow<CommandResult?>(null)
    /**
     * A rendezvous channel, so send suspends until a receiver takes the bytes.
     */
    val responseChannel = Channel<ByteArray>()
    val readLoopRunning = AtomicBoolean(false)
    val pollingActive = AtomicBoolean(false)

    @Volatile
    var sequenceNumber: Int = 0

    /**
     * Schema 命令执行
     */
    suspend fun executeSchemaCommandByName(
        commandName: String,
        arguments: List<Any?>,
        options: Map<String, Any?>,
        timeoutMs: Long
    ): CommandResult? = withContext(Dispatchers.IO) {
        val frame = powerBankProtocolContext.commandBuilder.buildWriteFrame(commandName, options, null)
        // No response within timeoutMs yields null. A response that fails to decode still reaches
        // the log with a null result.
        val response = sendFrameAndReceive(frame, timeoutMs) ?: return@withContext null
        val result = powerBankProtocolContext.decoder.decode(response)
            ?.let(CommandResultMapper::toDomainResult)
        logCommandResult(commandName, result)
        result
    }

    /**
     * 全部设备信息查询
     * 一次性查询：设备基本信息、实时状态、用户配置
     */
    suspend fun fetchAllDeviceInfo() {
        // Reading an uninitialized lateinit property would throw, so the whole query is skipped
        // instead.
        if (!::powerBankProtocolContext.isInitialized) {
            AppLogger.w(LOG_TAG, "fetchAllDeviceInfo: SchemaManager not initialized, skip", null)
            return
        }
        AppLogger.d(LOG_TAG, "fetchAllDeviceInfo: starting full device info query...")

        // 1. 设备基本信息
        runQuery("queryDeviceInfo") { _deviceInfo.value = it }

        // 2. 实时状态
        runQuery("queryStatus") { _battery.value = it }

        // 3. 用户配置
        runQuery("queryUserConfig") { _lastResponse.value = it }

        // A query that produced no result counts as 0 fields.
        AppLogger.d(LOG_TAG, "fetchAllDeviceInfo: completed. deviceInfo=${_deviceInfo.value?.fieldList?.size ?: 0} fields, " +
            "status=${_battery.value?.fieldList?.size ?: 0} fields, " +
            "userConfig=${_lastResponse.value?.fieldList?.size ?: 0} fields")
    }

    /**
     * 故障详情全量查询，期间暂停状态轮询以避免通道争用。
     */
    suspend fun fetchAllExceptionHistory(): ExceptionHistoryResult {
        AppLogger.d(LOG_TAG, "fetchAllExceptionHistory: starting, pausing status polling to avoid channel contention...")
        // Polling is paused for the whole multi-page fetch so its requests do not share the
        // response path with the history pages.
        stopStatusPolling()
        try {
            return fetchAllExceptionHistoryInternal()
        } finally {
            // This runs even when the fetch throws, but polling resumes only if the link is still
            // connected, so a disconnect during the fetch leaves polling stopped.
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
        // Checked before polling is paused, so a call while disconnected leaves polling untouched.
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

        return mapOf<String, Any?>(
            "summaryList" to summaryList,
            "historyList" to historyList,
            "errorCode" to 0,
            "errorMessage" to ""
        ).wrapValues()
    }

    /**
     * 读取故障详情单页（带重试）:
     * - subCmd = 0x01
     * - pageNumber = 页码
     */
    private suspend fun fetchExceptionHistoryPageWithRetry(
        pageNumber: Int
    ): List<ExceptionHistoryItem>? {
        val maxBuiltRetries = 3
        for (attempt in 0 until maxBuiltRetries) {
            if (_connectionState.value != USBConnectionState.CONNECTED) {
                AppLogger.i(LOG_TAG, "fetchExceptionHistoryPage: page=$pageNumber attempt #$attempt aborted, connection not active")
                return null
            }
            // Only retries drain and wait. The first attempt sends straight after the 100 ms
            // pre-send delay.
            if (attempt > 0) {
                AppLogger.i(LOG_TAG, "fetchExceptionHistoryPage: page=$pageNumber retry #$attempt, draining stale data and waiting 500ms...")
                // 重试前排空 USB 输入缓冲区，去除残留的旧数据
                drainUsbInputBuffer()
                delay(500)
                // Rechecked because the connection can drop during the 500 ms wait.
                if (_connectionState.value != USBConnectionState.CONNECTED) {
                    AppLogger.i(LOG_TAG, "fetchExceptionHistoryPage: page=$pageNumber retry #$attempt aborted after delay, connection lost")
                    return null
                }
            }
            try {
                val frame = powerBankProtocolContext.commandBuilder.buildWriteFrame(
                    "exceptionHistory",
                    mapOf("subCommand" to 0x01, "pageNumber" to pageNumber),
                    bufferLenOverride = null
                )
                // 发送前延迟 100ms
                delay(100)
                val response = sendFrameAndReceive(frame, 5000L)
                if (response == null) {
                    AppLogger.w(LOG_TAG, "fetchExceptionHistoryPage: page=$pageNumber attempt #$attempt no response", null)
                    continue
                }

                val result = powerBankProtocolContext.decoder.decode(response)
                    ?.let(CommandResultMapper::toDomainResult)
                logCommandResult("exceptionHistory(page=$pageNumber)", result)

                // An entry without a numeric bitIndex is dropped, while a missing timestamp or
                // value becomes 0. If historyList is absent or not a list, the attempt counts as
                // failed and the loop retries. An empty list is returned as success.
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
        // Null after three failed attempts, as distinct from an empty page.
        return null
    }

    private fun drainUsbInputBuffer() {
        // Without a connection or an IN endpoint there is nothing to drain, so this is a no-op.
        // The interface id falls back to 0.
        val usbConnection = connection ?: return
        val endpoint = inEndpoint ?: return
        val interfaceId = usbInterface?.id ?: 0
        val bufferSize = if (useControlTransfer) 64 else 80
        val buffer = ByteArray(bufferSize)
        var discarded = 0
        // 最多读取 10 次，读不到数据时直接结束
        for (i in 0 until 10) {
            val read = if (useControlTransfer) {
                usbConnection.controlTransfer(160, 1, 256, interfaceId, buffer, bufferSize, 50)
            } else {
                usbConnection.bulkTransfer(endpoint, buffer, bufferSize, 50)
            }
            // The first empty read, or a negative read on failure, ends the drain.
            if (read <= 0) {
                return
            }
            discarded += read
        }
        if (discarded > 0) {
            AppLogger.d(LOG_TAG, "drainUsbInputBuffer: discarded $discarded stale bytes")
        }
    }
}
