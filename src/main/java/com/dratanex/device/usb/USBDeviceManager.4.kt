package com.dratanex.device.usb

import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import com.dratanex.care.domain.model.CommandResult
import com.dratanex.care.domain.model.ExceptionHistoryItem
import com.dratanex.care.domain.model.ExceptionHistoryResult
import com.dratanex.care.domain.model.ExceptionSummaryItem
import com.dratanex.midi.comm.MidiTransportCodec
import com.dratanex.protocol.dynamic.ProtocolSchemeContext
import com.dratanex.protocol.dynamic.frame.FrameAssembler
import java.io.ByteArrayOutputStream
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.n_2
import logging.AppLogger
import mapper.toDomainResult
import app.midi.PowerBankNameFilter
import app.midi.SysexCodec
import app.midi.UsbMidiDeviceManager
import app.device.product.PowerBankType

/**
 * USB设备管理器
 * 负责处理USB设备的连接、断开和命令发送
 */
class USBDeviceManager : UsbDeviceController {

    enum class ChipChannel { STANDARD_USB, WCH, MIDI }

    var usbConnection: UsbDeviceConnection? = null
    var usbInterface: UsbInterface? = null
    var endpointIn: UsbEndpoint? = null
    var endpointOut: UsbEndpoint? = null
    var interfaceClaimed = false
    var activeJob: Job? = null
    var deviceListener: DeviceListener? = null

    @Volatile
    var _connecting = false

    // 等待中的响应，断开时以异常结束
    var frameJob: n_2<ByteArray>? = null
    var frameCodec: FrameAssembler? = null

    @Volatile
    var _authenticated = false

    var currentDeviceName: String? = null

    // --- 动态协议引擎 ---
    @Volatile
    lateinit var powerBankProtocolContext: ProtocolSchemeContext

    val _connectionState = MutableStateFlow(USBConnectionState.DISCONNECTED)
    val _deviceConnected = MutableSharedFlow<String>()
    val onDeviceConnected = _deviceConnected.asSharedFlow()
    val _wchConnectionState = MutableStateFlow(WchConnectionState.CLOSED)
    val _identitySharedFlow = MutableSharedFlow<WchDeviceEvent>()
    val _deviceState = MutableStateFlow(USBConnectionState.DISCONNECTED)
    val deviceState = _deviceState.asStateFlow()
    val _deviceInfo = MutableStateFlow<Any?>(null)
    val _deviceStatus = MutableStateFlow<Any?>(null)
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val commandChannel = Channel<ByteArray>()
    val rootJob: Job = SupervisorJob()
    val isBusy = AtomicBoolean(false)

    @Volatile
    var isReleased = false

    val wchController = UsbMidiDeviceManager()
    val lock = Any()
    var responseBuffer = ByteArrayOutputStream()
    var midiCodec: MidiTransportCodec = MidiTransportCodec.SYSEX_7BIT

    @Volatile
    var lastPacketIndex = -1

    @Volatile
    var expectedSequence = -1

    fun disconnectMidi() {
        // This is a no-op unless a MIDI connection is in progress, either through _connecting or a
        // CONNECTING device state. Once the reset below runs, _connecting is false, so calling it
        // again returns here.
        if (!_connecting && _deviceState.value != USBConnectionState.CONNECTING) return
        AppLogger.d(TAG, "midi: disconnecting")
        wchController.setMonitoring(false)
        // A pending response is completed with an exception, so its waiter is not left hanging.
        // Packet counters go back to -1, and the buffer and assembler are replaced under the same
        // lock that guards them. powerBankProtocolContext must already be set, because reading an
        // unset lateinit property throws.
        synchronized(lock) {
            frameJob?.M(Exception("MIDI disconnected"))
            frameJob = null
            lastPacketIndex = -1
            expectedSequence = -1
            responseBuffer = ByteArrayOutputStream()
            frameCodec = powerBankProtocolContext.createFrameAssembler()
        }
        _connecting = false
        midiCodec = MidiTransportCodec.SYSEX_7BIT
        _authenticated = false
        _wchConnectionState.value = WchConnectionState.CLOSED
        _deviceState.value = USBConnectionState.DISCONNECTED
    }

    fun getDeviceState(): ChipChannel? {
        // The checks run in priority order, so an in-progress MIDI connection is reported even
        // when authenticated.
        if (_connecting) return ChipChannel.MIDI
        if (_authenticated) return ChipChannel.WCH
        if (isConnected()) return ChipChannel.STANDARD_USB
        return null
    }

    fun detectChipChannel(device: UsbDevice? = null): ChipChannel? {
        // With no device given, every known device is scanned and the first matching name wins. A
        // null product name is matched as an empty string.
        val devices = if (device != null) listOf(device) else getDevices().values
        for (d in devices) {
            val productName = d.productName ?: ""
            AppLogger.d(TAG, "detectChipChannel: scanning productName=$productName")
            val nameMatched = PowerBankNameFilter.isSupported(productName) ||
                PowerBankNameFilter.maskedPowerBankAliasRegex.containsMatchIn(productName) ||
                PowerBankNameFilter.shortMaskedPowerBankAliasRegex.containsMatchIn(productName)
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
     * 通过WCH通道打开MIDI连接
     */
    suspend fun connectViaWch(): Result<Unit> {
        val openResult = sendCommand(1000, 2)
        if (openResult.isSuccess) return Result.success(Unit)
        return Result.failure(openResult.exceptionOrNull() ?: Exception("WCH MIDI open failed"))
    }

    fun disconnect() {
        AppLogger.d(TAG, "disconnect: releasing USB connection")
        activeJob?.cancel()
        activeJob = null
        releaseUsbConnection()
        _connectionState.value = USBConnectionState.DISCONNECTED
    }

    fun emitWchLog(message: String) {
        // The flow has no buffer, so tryEmit never suspends. The event is dropped when a collector
        // is not ready for it.
        _identitySharedFlow.tryEmit(WchDeviceEvent.Log(message))
    }

    companion object {
        private const val TAG = "USBDeviceManager"

        fun get(): USBDeviceManager {
            // Checking again inside the lock means threads racing on the first call create only
            // one instance.
            return instance ?: synchronized(this) {
                instance ?: USBDeviceManager().also { instance = it }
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
            // The name is trimmed before the blank check, so whitespace-only input returns null.
            // The first type whose class simple name matches, ignoring case, wins.
            val upper = modelName.trim().uppercase()
            if (upper.isBlank()) return null

            val matchedType = PowerBankType.allTypes.firstOrNull { type ->
                type.javaClass.simpleName.equals(upper, ignoreCase = true)
            }

            return matchedType?.code
        }

        fun errorCodeOf(result: CommandResult): String {
            // A successful result gives "0". A failed one gives the first non-zero field's value,
            // or "1" when no field is non-zero.
            return if (result.success) "0"
            else result.findNonZeroField()?.value?.toString() ?: "1"
        }

        fun errorMessageOf(result: CommandResult): String {
            if (result.success) return ""
            return result.findNonZeroField()?.display ?: "设备返回写入失败"
        }

        fun toResultMap(result: CommandResult): LinkedHashMap<String, Map<String, Any?>> {
            return result.data.mapValues { it.value.value }.toMutableMap().apply {
                // Keys already in the result data are not overwritten. The code string is parsed
                // to an int, falling back to 0 on success or 1 on failure.
                if (!containsKey("errorCode")) put("errorCode", errorCodeOf(result).toIntOrNull() ?: if (result.success) 0 else 1)
                if (!containsKey("errorMessage")) put("errorMessage", errorMessageOf(result))
            }.wrapValues()
        }

        /**
         * Each value is wrapped as a one-entry map in the original order. For example, errorCode 0
         * becomes {"errorCode": {"value": 0}}.
         */
        fun Map<String, Any?>.wrapValues(): LinkedHashMap<String, Map<String, Any?>> {
            val wrapped = LinkedHashMap<String, Map<String, Any?>>()
            for ((k, v) in this) wrapped[k] = mapOf("value" to v)
            return wrapped
        }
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
            val summaryRequest = powerBankProtocolContext.commandBuilder.buildWriteFrame("exceptionHistory", mapOf("subCommand" to 0), null)
            val summaryResult = sendFrameAndReceive(summaryRequest, 10000L)
            if (summaryResult != null) {
                val summaryCommandResult = powerBankProtocolContext.responseParser.parse(summaryResult)?.toDomainResult()
                logCommandResult("exceptionHistory(summary)", summaryCommandResult)

                val summaryListData = summaryCommandResult?.data?.get("summaryList")?.value
                val items = summaryListData as? List<*>
                if (items != null) {
                    for (item in items) {
                        // A non-map item throws ClassCastException, which the catch below handles.
                        // Summary items added before it are kept.
                        val map = item as Map<*, *>
                        // Items without a numeric bitIndex are skipped. A missing count adds 0 to
                        // the total.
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

        // A failed or empty summary query also leaves the total at 0. In that case no detail pages
        // are requested and the summary list is returned as gathered.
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

        // totalRecordCount is above zero here, so expectedPageCount is at least 1 and always caps
        // the loop. For example, 23 records give (23 + 9) / 10 = 3 pages at most. The loop also
        // stops early on disconnect, a failed page, a short page or a repeated page.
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

            // Raw items are kept with duplicates. They are later reduced to the first item per
            // timestamp_bitIndex_value key and sorted newest first.
            allRecords.addAll(pageRecords)
            AppLogger.d(TAG, "fetchAllExceptionHistory: page=$pageNum returned ${pageRecords.size} items")

            // 每页10条，不足10条说明已到最后一页，停止
            if (pageRecords.size < 10) {
                AppLogger.d(TAG, "fetchAllExceptionHistory: last page reached (items=${pageRecords.size} < 10)")
                // pageNum is increased before breaking so the returned page count includes this
                // page. The disconnect and failed-page exits leave it at the number of pages
                // already added.
                pageNum++  // 包含最后一页
                break
            }

            // 与上一页内容相同则停止
            if (lastPageRecords != null && pageRecords == lastPageRecords) {
                // Lists are compared element by element with the previous page only. The repeated
                // items were already added above, and the distinctBy below removes them.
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

        AppLogger.d(TAG, "fetchAllExceptionHistory: done. totalPages=$pageNum, " +
                "rawItems=${allRecords.size}, deduplicatedItems=${deduplicatedRecords.size}")

        return ExceptionHistoryResult(
            summaryList,
            totalRecordCount,
            deduplicatedRecords,
            pageNum
        )
    }

    fun encodePayload(raw: ByteArray): ByteArray = when (midiCodec) {
        MidiTransportCodec.SYSEX_NEW -> SysexCodec.encodeWithHeader(raw)
        MidiTransportCodec.SYSEX_7BIT -> SysexCodec.encodeSysex(raw, SysexCodec.PREFIX_BETA)
        MidiTransportCodec.SYSEX_8BIT -> SysexCodec.encodeSysex(raw, SysexCodec.PREFIX_GAMMA)
        MidiTransportCodec.NRPN -> raw
        MidiTransportCodec.SILAN -> SysexCodec.encodeSysex(raw, SysexCodec.PREFIX_ALPHA)
    }

    /**
     * The chunk size follows midiCodec just as encodePayload does. disconnectMidi() resets the
     * codec to SYSEX_7BIT, which uses 100.
     */
    fun getChunkSize(): Int = when (midiCodec) {
        MidiTransportCodec.SYSEX_NEW -> 32
        MidiTransportCodec.SYSEX_7BIT -> 100
        MidiTransportCodec.SYSEX_8BIT -> 100
        MidiTransportCodec.NRPN -> 100
        MidiTransportCodec.SILAN -> 100
    }
}
