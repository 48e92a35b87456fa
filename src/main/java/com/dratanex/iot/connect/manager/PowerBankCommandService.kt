/*
 * Sends commands to a power bank over BLE and turns the device's replies into domain results.
 * Every method builds a frame and passes it to bleServer.sendCommand. Queries use
 * protocolContext.commandBuilder, while writes use the server's userConfigBuilder, which also
 * supplies a fresh sequence number per frame. Methods that await a reply check it with a frame
 * codec before parsing it into a CommandResult. setUserConfig writes the accepted fields back into
 * the device data state store. fetchAllExceptionHistory reads a summary and then pages of history
 * until a short page, and sendImage sends an image header followed by 400-byte chunks, each
 * checked for status and frame number.
 */
package com.dratanex.iot.connect.manager

import codec.UserConfigCommandBuilder
import com.dratanex.care.domain.model.BaseBean
import com.dratanex.care.domain.model.CommandResult
import com.dratanex.care.domain.model.ExceptionHistoryItem
import com.dratanex.care.domain.model.ExceptionHistoryResult
import com.dratanex.care.domain.model.ExceptionSummaryItem
import com.dratanex.device.device.powerbank.PowerBankBleServer
import com.dratanex.devicedatastateport.cleaner.ThingSourceChannel
import com.dratanex.protocol.dynamic.ProtocolSchemeContext
import com.dratanex.thingmodel.PowerBankThingModelProductConfig
import devicedata.state.DeviceDataStateStore
import formatting.BytesFormatter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import logging.AppLogger
import command.mapper.toDomainResult
import app.device.factory.ThingCleanSource

/**
 * Bound to one device: deviceId is masked in log lines and, with productConfig's productKey,
 * identifies the device in the source of local state writes made through gateway.
 */
class PowerBankCommandService(
    private val deviceId: String,
    private val productConfig: PowerBankThingModelProductConfig,
    private val gateway: DeviceDataStateStore,
    private val bleServer: PowerBankBleServer,
    private val protocolContext: ProtocolSchemeContext
) {
    /**
     * Used by sendImage and sendImageFrame, while bind, setUserConfig and parseReply validate with
     * bleServer.frameCodec; both codecs must agree on the frame layout for image replies to parse.
     */
    private val frameParser = protocolContext.frameCodec


    /**
     * Binds with a user-config frame carrying the current time in seconds and bindCode as userId,
     * sent encrypted with the reply awaited. A transport failure is thrown; a missing, invalid or
     * unparsable reply returns null.
     */
    suspend fun bind(bindCode: String): CommandResult? {
        val schemaManager = bleServer.userConfigBuilder
        val result = bleServer.sendCommand(
            data = schemaManager.buildUserConfig(
                UserConfigCommandBuilder.UserConfigParams(
                    systemTime = System.currentTimeMillis() / 1000,
                    userId = bindCode
                )
            ),
            encrypt = true,
            replyMask = true
        )
        if (result.isFailure) {
            // The failure's own exception is rethrown; the generic one is used only when the
            // Result holds none.
            throw result.exceptionOrNull() ?: Exception("绑定指令发送失败")
        }

        var resultCommand: CommandResult? = null
        val response = result.getOrNull()
        // Same check and parse as parseReply: the frame must pass isValidFrame before the response
        // parser sees it.
        if (response != null && bleServer.frameCodec.isValidFrame(response)) {
            val payload = bleServer.protocolContext.responseParser.parsePacket(response, false)
            if (payload != null) {
                resultCommand = payload.toDomainResult()
            }
        }
        return resultCommand
    }


    /**
     * Returns the raw reply unparsed, so the caller decodes the status frame itself; on a failed
     * send the Result carries the failure.
     */
    suspend fun getStateInfo(replyMask: Boolean, timeoutMs: Long): Result<ByteArray?> {
        val dataBuf = protocolContext.commandBuilder.buildQueryFrame("queryStatus")
        val result = bleServer.sendCommand(dataBuf, replyMask = replyMask, timeoutMs = timeoutMs)
        return result
    }


    /**
     * The reply is awaited and returned only with replyMask.
     */
    suspend fun getDevInfo(replyMask: Boolean = false, timeoutMs: Long = 5_000L): Result<ByteArray?> {
        // Query frames are built without a sequence argument, unlike the write frames below.
        val dataBuf = protocolContext.commandBuilder.buildQueryFrame("queryDeviceInfo")
        return bleServer.sendCommand(dataBuf, timeoutMs = timeoutMs, replyMask = replyMask)
    }


    /**
     * Requests a single history page (subCommand 1) without parsing it; fetchAllExceptionHistory
     * does the full summary-plus-paging flow.
     */
    suspend fun getExceptionHistory(pageNumber: Byte, replyMask: Boolean = false, timeoutMs: Long = 5_000L): Result<ByteArray?> {
        val schemaManager = bleServer.userConfigBuilder
        val params = mutableMapOf<String, Any>("subCommand" to 0x01)
        // Masking reads the byte as unsigned, so pageNumber -1 is sent as 255.
        params["pageNumber"] = pageNumber.toInt() and 0xFF
        val dataBuf = schemaManager.commandBuilder.buildWriteFrame("exceptionHistory", params, schemaManager.nextSequence())
        return bleServer.sendCommand(dataBuf, timeoutMs = timeoutMs, replyMask = replyMask)
    }

    /** The reply frame as a result; null when it is missing, invalid or unparsable. */
    fun parseReply(frame: ByteArray?): CommandResult? =
        frame?.takeIf { bleServer.frameCodec.isValidFrame(it) }
            ?.let { bleServer.protocolContext.responseParser.parsePacket(it, false)?.toDomainResult() }


    /**
     * Sends the config encrypted and awaits the reply. Unlike bind, a transport failure is not
     * thrown: it yields null and no local state is written.
     */
    suspend fun setUserConfig(params: UserConfigCommandBuilder.UserConfigParams): CommandResult? {
        val schemaManager = bleServer.userConfigBuilder
        val dataBuf = schemaManager.buildUserConfig(params)
        
        val result = bleServer.sendCommand(dataBuf, encrypt = true, replyMask = true)
        
        var resultCommand: CommandResult? = null
        
        val myPair = result.getOrNull()
        if (myPair != null && bleServer.frameCodec.isValidFrame(myPair)) {
            val payload = bleServer.protocolContext.responseParser.parsePacket(myPair, false)
            if (payload != null) {
                // 将 SDK 内部的 CommandResult 转换为领域层通用的 CommandResult
                resultCommand = payload.toDomainResult()
            }
        }
        
        // Local state is touched only when a parsed reply exists; each field the reply reports
        // with a non-zero value is kept out of the write-back.
        resultCommand?.let { cmdResult ->
            val filteredData = cmdResult.data.values
                .filter { attr ->
                    val valInt = (attr.value as? Number)?.toInt()
                    // A non-numeric value gives null here, and null != 0, so such fields count as
                    // rejected too.
                    valInt != 0
                }

            // 返回值非 0 的 TLV 类型不写回本地状态
            val excludedTlvTypeBytes = filteredData
                .mapNotNull { attr -> attr.tlvType.removePrefix("0x").toIntOrNull(16)?.toByte() }
                .toMutableList()

            // The reply names each field by the loaded schema, whose TLV types differ from the
            // fixed ones below: a field the device refused by name is not written back either.
            val rejectedNames = cmdResult.data.filterValues { (it.value as? Number)?.toInt() != 0 }.keys

            // Skips parameters the caller left null, then applies both rejection checks, by fixed
            // TLV type and by schema field name.
            fun putUnlessExcluded(map: MutableMap<String, Any>, value: Any?, name: String, type: Int) {
                if (value == null) return
                // All fixed types below are under 0x80, so toByte keeps their value and compares
                // directly with the parsed reply bytes.
                if (type.toByte() in excludedTlvTypeBytes || name in rejectedNames) return
                map[name] = value
            }

            val updates = mutableMapOf<String, Any>()
            // chargeMode is stored under the state key performanceMode, not under its parameter
            // name.
            putUnlessExcluded(updates, params.chargeMode?.toInt(), "performanceMode", 0x02)
            putUnlessExcluded(updates, params.lowCurrentMode?.toInt(), "lowCurrentMode", 0x03)
            putUnlessExcluded(updates, params.screenOrientation?.toInt(), "screenOrientation", 0x07)
            putUnlessExcluded(updates, params.systemLanguage?.toInt(), "systemLanguage", 0x08)
            putUnlessExcluded(updates, params.systemTime, "systemTime", 0x0B)
            putUnlessExcluded(updates, params.serialNumber, "productionSerialNumber", 0x11)
            putUnlessExcluded(updates, params.textColor?.toInt(), "textColor", 0x23)

            // When every field was null or rejected, the store is not called at all.
            if (updates.isNotEmpty()) {
                val facade = protocolContext.schemaManager
                // The clean source records the schema version loaded at write time along with the
                // fixed command tag.
                val version = facade.getCurrentVersion() ?: ""
                val cleanSource = ThingCleanSource(
                    productKey = productConfig.productKey,
                    deviceId = deviceId,
                    sourceChannel = ThingSourceChannel.LOCAL_BLE,
                    sourceCmd = "0x05",
                    sourceCmdName = "setUserConfig",
                    schemaVersion = version,
                    timestamp = System.currentTimeMillis()
                )
                // Keys are the state names listed above, not the schema's field names.
                gateway.applyRawUpdate(updates, cleanSource)
            }
        }

        return resultCommand
    }


    /**
     * Returns the summaries, the sum of their counts, the deduplicated history sorted newest
     * first, and the number of pages requested. isConnected is polled before each page so a
     * dropped link ends paging early.
     */
    suspend fun fetchAllExceptionHistory(
        isConnected: () -> Boolean
    ): ExceptionHistoryResult {
        val schemaManager = bleServer.userConfigBuilder
        var pagesRead = 0
        var maxSummaryTotalCount = 0
        val allExceptions = mutableListOf<ExceptionHistoryItem>()
        val exceptionSummaryList = mutableListOf<ExceptionSummaryItem>()

        AppLogger.debug("PowerBankCommandService", "[${BytesFormatter.mask(deviceId)}] fetchAllExceptionHistory: starting...")

        // Step 1: 请求汇总
        try {
            // subCommand 0 requests the summary; each frame takes its own sequence number.
            val summaryDataBuf = schemaManager.commandBuilder.buildWriteFrame("exceptionHistory", mutableMapOf<String, Any>("subCommand" to 0), schemaManager.nextSequence())
            val summaryResult = bleServer.sendCommand(summaryDataBuf, timeoutMs = 10000L, replyMask = true)
            val summaryPair = summaryResult.getOrNull()
            if (summaryPair != null) {
                // Unlike bind, the reply is parsed without an isValidFrame check first.
                val cmdResult = protocolContext.responseParser.parsePacket(summaryPair, false)
                val summaryData = cmdResult?.toDomainResult()?.data
                @Suppress("UNCHECKED_CAST")
                val summaryList = summaryData?.get("summaryList")?.value as? List<Map<String, Any>>
                summaryList?.forEach { summaryMap ->
                    val bitIndex = (summaryMap["bitIndex"] as? Number)?.toInt() ?: return@forEach
                    val count = (summaryMap["count"] as? Number)?.toInt() ?: 0
                    val timestamp = (summaryMap["timestamp"] as? Number)?.toLong() ?: 0L
                    val value = (summaryMap["value"] as? Number)?.toInt() ?: 0

                    exceptionSummaryList.add(ExceptionSummaryItem(bitIndex, count, timestamp, value))
                    // The total is a sum across bits, e.g. counts 3 and 5 give 8.
                    maxSummaryTotalCount += count
                }
            }
        } catch (e: Exception) {
            // Summary errors are logged and swallowed, so whatever was summed before the error
            // decides whether paging runs.
            AppLogger.error("PowerBankCommandService", "[${BytesFormatter.mask(deviceId)}] fetchAllExceptionHistory: summary error: ${e.message}", null)
        }

        // With a zero total, whether reported by the device or caused by a failed summary, no page
        // is requested and pagesRead is 0.
        if (maxSummaryTotalCount == 0) {
            return ExceptionHistoryResult(exceptionSummaryList, 0, emptyList(), 0)
        }

        // Step 2: 循环读取分页
        var pageNumber: Byte = 0
        do {
            // On disconnect the loop stops but keeps the items already collected.
            if (!isConnected()) {
                AppLogger.info("PowerBankCommandService", "[${BytesFormatter.mask(deviceId)}] fetchAllExceptionHistory: disconnected at page=$pageNumber")
                break
            }

            try {
                // A 100 ms pause precedes every page request, including the first.
                delay(100)

                val pageDataBuf = schemaManager.commandBuilder.buildWriteFrame(
                    "exceptionHistory",
                    mutableMapOf<String, Any>("subCommand" to 1, "pageNumber" to (pageNumber.toInt() and 0xFF)),
                    schemaManager.nextSequence()
                )
                val pageResult = bleServer.sendCommand(pageDataBuf, timeoutMs = 10000L, replyMask = true)

                val pageDataResult = pageResult.getOrNull()
                var realPageCount = 0
                if (pageDataResult != null) {
                    val cmdResult = protocolContext.responseParser.parsePacket(pageDataResult, false)
                    val pageData = cmdResult?.toDomainResult()?.data
                    @Suppress("UNCHECKED_CAST")
                    val historyList = pageData?.get("historyList")?.value as? List<Map<String, Any>>
                    // The page size counts every list entry, including ones skipped below for a
                    // missing bitIndex.
                    realPageCount = historyList?.size ?: 0
                    
                    historyList?.forEach { historyItem ->
                        val ts = (historyItem["timestamp"] as? Number)?.toLong() ?: 0L
                        val bit = (historyItem["bitIndex"] as? Number)?.toInt() ?: return@forEach
                        val value = (historyItem["value"] as? Number)?.toInt() ?: 0

                        allExceptions.add(ExceptionHistoryItem(ts, bit, value))
                    }
                }

                val currentPage = pageNumber
                val nextPage = currentPage + 1
                // Counts pages whose reply was handled, e.g. 1 after page 0; a page whose send
                // failed still counts, with zero items.
                pagesRead = nextPage

                // 不足一页（10 条）说明已读到最后一页
                if (realPageCount < 10) {
                    break
                }
                pageNumber = nextPage.toByte()
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine really stops instead of ending paging
                // quietly like other errors.
                throw e
            } catch (e: Exception) {
                AppLogger.error("PowerBankCommandService", "[${BytesFormatter.mask(deviceId)}] fetchAllExceptionHistory: page=$pageNumber error: ${e.message}", null)
                // Any other error ends paging but keeps the pages already read.
                break
            }
        } while (true)

        // Step 3: 去重 + 排序
        val uniqueAllExceptions = mutableListOf<ExceptionHistoryItem>()
        val exceptionKeys = HashSet<String>()
        allExceptions.forEach { item ->
            val key = "${item.timestamp}_${item.bitIndex}_${item.value}"
            if (exceptionKeys.add(key)) {
                uniqueAllExceptions.add(item)
            }
        }
        // sortedWith is stable, so entries with equal timestamps keep the order they were read in.
        val sortedExceptions = uniqueAllExceptions.sortedWith(compareByDescending<ExceptionHistoryItem> { it.timestamp })

        return ExceptionHistoryResult(exceptionSummaryList, maxSummaryTotalCount, sortedExceptions, pagesRead)
    }


    /**
     * Raw query like getDevInfo; the reply is only awaited and returned when replyMask is set.
     */
    suspend fun getUserConfig(replyMask: Boolean = false, timeoutMs: Long = 5_000L): Result<ByteArray?> {
        val dataBuf = protocolContext.commandBuilder.buildQueryFrame("queryUserConfig")
        return bleServer.sendCommand(dataBuf, timeoutMs = timeoutMs, replyMask = replyMask)
    }

    // region: 图片帧传输
    
    sealed class FrameResponseResult {
        object Success : FrameResponseResult()
        /**
         * Carries the reason text that sendImage puts into its failure message.
         */
        data class Failed(val reason: String) : FrameResponseResult(), BaseBean
        /**
         * Returned when the device acknowledges a different frame number; sendImage handles it in
         * its else branch as a failed frame.
         */
        data class FrameNoMismatch(val expectedFrameNo: Int, val actualFrameNo: Int) : FrameResponseResult(), BaseBean
    }

    /**
     * 高层接口：发送图片数据（完整流程封装）
     */
    suspend fun sendImage(params: UserConfigCommandBuilder.ImageDataParams, onProgress: ((Int) -> Unit)?): Result<Unit> {
        // Sends a header frame, checks the device accepted it, then streams the chunks and stops
        // at the first one that does not succeed. Progress is reported only after successful
        // chunks.
        val schemaManager = bleServer.userConfigBuilder
        AppLogger.debug("PowerBankCommandService", "[${BytesFormatter.mask(deviceId)}] sendImage: start, size=${params.width}x${params.height}, total=${params.totalSize}")

        val formatValue = params.format.toInt() and 0xFF
        val checksumBytes = params.checksumValue

        // A wrong checksum length throws IllegalArgumentException instead of returning
        // Result.failure.
        require(checksumBytes.size == 4) {
            "校验值长度不匹配：期望 4 字节，实际 ${checksumBytes.size} 字节"
        }
        val textColorValue = params.textColor.toInt() and 0xFF
        
        // Step 1: 发送图片配置信息
        val imageDataParams = mutableMapOf<String, Any>(
            "imageFormat" to formatValue,
            "imageWidth" to params.width,
            "imageHeight" to params.height,
            "imageTotalSize" to params.totalSize,
            "imageChecksumType" to 1,
            "imageTextColor" to textColorValue
        )
        if (checksumBytes.isNotEmpty()) {
            imageDataParams["imageChecksumValue"] = checksumBytes
        }
        val dataBuf = schemaManager.commandBuilder.buildWriteFrame("sendImageData", imageDataParams, schemaManager.nextSequence())

        // The header is sent encrypted with a 10 s timeout; the chunks that follow are sent
        // unencrypted.
        val sendResult = bleServer.sendCommand(data = dataBuf, encrypt = true, timeoutMs = 10000L, replyMask = true)
        val sendPair = sendResult.getOrNull()
        // Three failure routes: transport failure, a reply that is invalid or answers another
        // command, or a payload the device marks as rejected.
        val result: Result<Unit> = if (sendResult.isFailure) {
            Result.failure(Exception(sendResult.exceptionOrNull()?.message ?: "发送配置信息失败"))
        } else if (sendPair == null || !frameParser.isValidFrame(sendPair) || frameParser.readCommandId(sendPair) != imageCommandId()) {
            Result.failure(Exception("设备拒绝图片配置"))
        } else {
            val lenList = frameParser.extractPayload(sendPair)
            val status = if (lenList != null) {
                // 逐个检查 TLV：类型 1..7 且首个值字节非 0 表示设备拒绝
                val rejected = run {
                    var offset = 0
                    // Walks TLV entries of type byte, length byte and value, needing at least
                    // three bytes left. Example: 01 01 00 02 01 05 passes type 1 (value 0), then
                    // type 2 has value 5, so the header is rejected.
                    while (offset + 2 < lenList.size) {
                        val type = lenList[offset].toInt() and 0xFF
                        val length = lenList[offset + 1].toInt() and 0xFF
                        // A truncated entry ends the scan without rejecting, so earlier entries
                        // decide the outcome.
                        if (offset + 2 + length > lenList.size) {
                            break
                        }
                        if (type in 1..7 && length >= 1 && (lenList[offset + 2].toInt() and 0xFF) != 0) {
                            return@run true
                        }
                        offset += length + 2
                    }
                    false
                }
                if (rejected) {
                    Result.failure(Exception("设备拒绝图片配置"))
                } else {
                    Result.success(Unit)
                }
            } else {
                Result.failure(Exception("设备拒绝图片配置"))
            }
            status
        }
        
        if (result.isFailure) return result

        // 发送图片数据
        val imageData = params.imageData
        // Chunk count is rounded up: 1000 bytes give 3 chunks of 400, 400 and 200. Empty image
        // data gives 0 chunks and success without any progress callback.
        val chunkSize = 400
        val totalChunks = (imageData.size + chunkSize - 1) / chunkSize

        for (index in 0 until totalChunks) {
            val offset = index * chunkSize
            val len = minOf(chunkSize, imageData.size - offset)
            val chunk = imageData.copyOfRange(offset, offset + len)
            // Frame numbers start at 1, matching the frameNo the device echoes back.
            val frameResult = sendImageFrame(index + 1, chunk)
            when (frameResult) {
                is FrameResponseResult.Success -> {
                    // Integer percent; with 3 chunks the reported values are 33, 66 and 100.
                    val progress = (index + 1) * 100 / totalChunks
                    onProgress?.invoke(progress)
                }
                is FrameResponseResult.Failed -> {
                    return Result.failure(Exception("帧 ${index + 1} 失败: ${frameResult.reason}"))
                }
                else -> {
                    return Result.failure(Exception("帧 ${index + 1} 发送失败"))
                }
            }
        }

        return Result.success(Unit)
    }

    /**
     * 发送单个图片帧并返回结果；发送失败或无响应时返回 null
     */
    private suspend fun sendImageFrame(frameNo: Int, frameData: ByteArray): FrameResponseResult? {
        val schemaManager = bleServer.userConfigBuilder

        val dataBuf: ByteArray

        val sequence = schemaManager.nextSequence()
        // A schema without sendImageData throws here, and sendImage does not catch it; the
        // sequence number has already been consumed by then.
        val imageCommandId = schemaManager.commandBuilder.schemaManager.getCommandByte("sendImageData")
            ?: throw IllegalArgumentException("Schema 中未找到命令字节: sendImageData")

        // The tree's frame codec has no frame-number field: the frame carries the chunk alone.
        val payload = frameParser.buildFrame(imageCommandId, frameData, sequence, true)
        dataBuf = payload


        // 使用 BLE 通道发送图片帧
        
        // 等待响应（包含 status + frameNo）
        val responseResult = bleServer.sendCommand(dataBuf, encrypt = false, timeoutMs = 10000L, replyMask = true)
        
        // A transport failure and an empty reply both return null, which sendImage reports as a
        // failed send rather than with a reason.
        if (responseResult.isFailure) {
            return null
        }
        
        val res = responseResult.getOrNull()
        if (res == null) {
            return null
        }
        
        if (!frameParser.isValidFrame(res)) {
            return FrameResponseResult.Failed("响应数据太短或帧格式无效")
        }

        val responseType = frameParser.readCommandId(res)
        // imageCommandId() calls the member function, not the local value of the same name, and
        // yields the command byte as 0..255.
        if (responseType != imageCommandId()) {
            return FrameResponseResult.Failed("Type 不匹配")
        }

        val value = frameParser.extractPayload(res)
            ?: return FrameResponseResult.Failed("响应数据长度不足")

        val frameSize = frameParser.headerSize
        // The frame number is read at the offset just past the header and the status byte.
        val respFrameNo = frameParser.readTailValue(frameSize + 1, res)
        // An empty payload counts as status 0, so only the frame-number check can fail it.
        val statusCode = if (value.isNotEmpty()) value[0].toInt() and 0xFF else 0

        // Status is checked before the frame number, so a non-zero status is reported as Failed
        // even when the numbers also differ.
        if (statusCode != 0x00) {
            return FrameResponseResult.Failed("帧 $respFrameNo 返回失败, status=$statusCode")
        }
        if (respFrameNo != frameNo) {
            return FrameResponseResult.FrameNoMismatch(frameNo, respFrameNo)
        }

        return FrameResponseResult.Success
    }
    /** A reply carries the command it answers (the schema's sendImageData byte), as the server matches it. */
    private fun imageCommandId(): Int? =
        bleServer.userConfigBuilder.commandBuilder.schemaManager.getCommandByte("sendImageData")?.let { it.toInt() and 0xFF }
    // endregion
}
