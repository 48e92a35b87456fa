/*
 * Decodes raw device frames into CommandResult objects: it validates the frame with FrameCodec,
 * reads the command byte, picks a notify or command schema from SchemaManager, splits the payload
 * into TLV entries and turns each type the schema knows into a FieldValue. Response frames whose
 * command schema declares "payload_tail_fields" or "status_code" go to their own parsers before
 * the generic TLV path. The start timestamp taken in parsePacket is passed through every helper,
 * so each result's meta reports time measured from frame entry. Failures these methods detect are
 * logged and returned as null.
 */
package com.dratanex.protocol.dynamic

import android.util.Log
import codec.FieldValueBuilder
import com.dratanex.protocol.dynamic.frame.FrameCodec
import com.dratanex.protocol.dynamic.schema.CommandSchema
import com.dratanex.protocol.dynamic.schema.FieldSchema
import com.dratanex.protocol.dynamic.schema.SchemaManager
import protocol.codec.ByteIntCodec
import protocol.codec.TlvParser
import protocol.codec.ValueDecoder

/**
 * 通用协议引擎
 *
 * 统一入口，支持：
 * - 解析设备主动上报的通知帧（notify）
 * - 解析设备对命令的响应帧（response）
 *
 * 自动根据帧类型选择 Schema 进行字段解析，对外输出可读字段。
 */
class ProtocolEngine(
    private val schemaManager: SchemaManager,
    private val frameCodec: FrameCodec,
    private val transformEngine: ValueDecoder,
    private val fieldValueBuilder: FieldValueBuilder
) {

    companion object {
        @JvmField
        val DEFAULT: ProtocolEngine = ProtocolEngine(
            schemaManager = SchemaManager.default(),
            frameCodec = FrameCodec.DEFAULT,
            transformEngine = ValueDecoder.DEFAULT,
            fieldValueBuilder = FieldValueBuilder.defaultBuilder
        )
    }

    /**
     * 构建结果元信息：当前 Schema 版本号与解析耗时
     */
    fun makeMeta(startTime: Long): ResultMeta {
        // The version falls back to an empty string when none is loaded; parseTime is wall-clock
        // milliseconds since startTime, so it includes schema lookup and not just TLV decoding.
        return ResultMeta(
            schemaVersion = schemaManager.getCurrentVersion() ?: "",
            parseTime = System.currentTimeMillis() - startTime
        )
    }

    // ============ 解析入口 ============

    /**
     * 提取完整数据包的 Payload（Schema 驱动）
     */
    fun extractPayload(data: ByteArray): ByteArray? {
        // Wrapper that only adds an error log on null; parseTlvFields and the status-code path
        // rely on it, while the payload-tail path at 276 calls frameCodec directly and gets no
        // such log.
        val payload = frameCodec.extractPayload(data)
        if (payload == null) {
            Log.e("ProtocolEngine", "extractPayload: 数据不足或帧格式不匹配, actual=${data.size}")
        }
        return payload
    }

    /**
     * 统一解析入口
     *
     * 根据 isNotify 选择字段 Schema：
     * - isNotify=true: 查找 notify 定义，使用其字段定义
     * - isNotify=false: 查找 command 定义，未找到时回退到 notify 定义
     *
     * TLV 类型保留原始 hex 字符串"0x07"
     */
    fun parsePacket(data: ByteArray, isNotify: Boolean): CommandResult? {
        val startTime = System.currentTimeMillis()

        if (!frameCodec.isValidFrame(data)) {
            Log.e("ProtocolEngine", "parsePacket: 无效数据包, size=${data.size}")
            return null
        }

        // The id is narrowed to a byte, and the mask makes the hex form unsigned: a byte of -7
        // becomes 249 and formats as "0xF9", which is how schema lookups and logs name the
        // command.
        val cmdByte = frameCodec.readCommandId(data).toByte()
        val cmdHex = String.format("0x%02X", cmdByte.toInt() and 0xFF)

        // 确定 Schema 来源
        val name: String
        // Both vals are assigned exactly once in every branch below, or the method returns early.
        val fieldMap: Map<String, FieldSchema>?

        if (isNotify) {
            // 通知帧路径
            val notifySchema = schemaManager.getNotifySchema(cmdByte)
            // A known notify takes its fields from getNotifyFieldMap rather than from the schema
            // object itself.
            if (notifySchema != null) {
                name = notifySchema.name
                fieldMap = schemaManager.getNotifyFieldMap(cmdByte)
            } else {
                // 无通知定义，回退到命令定义
                val commandSchema = schemaManager.getCommandSchema(cmdByte)
                // With neither definition, name becomes for example "unknown_0x07" and fieldMap
                // stays null, so the frame is rejected at 134 with that name in the log.
                name = commandSchema?.name ?: "unknown_$cmdHex"
                fieldMap = commandSchema?.fields
            }
        } else {
            // 回包路径：优先查命令定义
            val commandSchema = schemaManager.getCommandSchema(cmdByte)
            if (commandSchema != null) {
                // These two response types return here, before name and fieldMap are set, so they
                // skip the null-field and empty-payload checks below and handle both themselves.
                if (commandSchema.responseValueType == "payload_tail_fields") {
                    return parsePayloadTailFieldsCommand(data, commandSchema, cmdHex, startTime)
                }
                if (commandSchema.responseValueType == "status_code") {
                    return parseStatusCodeCommand(data, commandSchema, cmdHex, startTime)
                }
                name = commandSchema.name
                fieldMap = if (commandSchema.responseValueType == "payload_tail_fields") {
                    commandSchema.fields
                } else {
                    // Other response types decode the payload against responseFieldMap, not the
                    // command's request fields.
                    commandSchema.responseFieldMap
                }
            } else {
                // A response whose command id has no command definition is decoded with the notify
                // field map instead; only when both lookups fail is the frame dropped.
                val notifySchema = schemaManager.getNotifySchema(cmdByte)
                if (notifySchema != null) {
                    Log.d(
                        "ProtocolEngine",
                        "parsePacket: cmd=$cmdHex 非 command，回退到 notify 定义: ${notifySchema.name}"
                    )
                    name = notifySchema.name
                    fieldMap = schemaManager.getNotifyFieldMap(cmdByte)
                } else {
                    Log.e(
                        "ProtocolEngine",
                        "parsePacket: 未找到 cmd=$cmdHex 的 Schema 定义（command 和 notify 均无匹配）"
                    )
                    return null
                }
            }
        }

        if (fieldMap == null) {
            Log.e("ProtocolEngine", "parsePacket: cmd=$cmdHex ($name) 无字段定义")
            return null
        }

        // 提取 Payload
        val payload = extractPayload(data)
        if (payload == null) {
            // extractPayload 内部已记录详细错误日志，此处不再重复
            return null
        }

        // 空 Payload 处理
        if (payload.isEmpty()) {
            // An empty payload is reported as a success with no fields, and TLV parsing is
            // skipped.
            Log.d("ProtocolEngine", "parsePacket: cmd=$cmdHex Payload 为空")
            return CommandResult(
                cmd = cmdHex,
                cmdName = name,
                success = true,
                fieldList = emptyList(),
                data = emptyMap(),
                meta = makeMeta(startTime)
            )
        }

        return parseTlvFields(payload, cmdHex, name, fieldMap, startTime)
    }

    /**
     * Reads each known TLV entry as a single status byte; the command counts as successful only if
     * every known entry holds 0x00.
     */
    private fun parseStatusCodeCommand(
        data: ByteArray,
        commandSchema: CommandSchema,
        cmdHex: String,
        startTime: Long
    ): CommandResult? {
        val payload = extractPayload(data) ?: return null
        if (payload.isEmpty()) {
            return CommandResult(
                cmd = cmdHex,
                cmdName = commandSchema.name,
                success = true,
                fieldList = emptyList(),
                data = emptyMap(),
                meta = makeMeta(startTime)
            )
        }

        // TLV headers default to a one-byte type and a one-byte length; the byte order comes from
        // the global config, else from SchemaManager.
        val globalConfig = schemaManager.getSchema()?.globalConfig
        val tlvTypeSize = globalConfig?.tlvTypeSize ?: 1
        val tlvLengthSize = globalConfig?.tlvLengthSize ?: 1
        val byteOrderName = globalConfig?.byteOrder ?: schemaManager.getByteOrderName()

        val tlvRawMap = TlvParser.parseTlv(payload, tlvTypeSize, tlvLengthSize, byteOrder = byteOrderName)

        // The enum is optional; without it, or without a matching item, display falls back to the
        // hex text.
        val statusEnum = commandSchema.responseStatusEnum?.let { schemaManager.getEnumDef(it) }
        val fieldNames = mutableListOf<String>()
        val fields = mutableMapOf<String, FieldValue>()
        // Zero is the only status value treated as success.
        val status = 0
        var overallSuccess = true

        for ((typeInt, valueBytes) in tlvRawMap) {
            // Types wider than a byte keep all their digits, e.g. 0x1A2 formats as "0x1A2", so
            // schema keys must match that exact form.
            val typeHex = String.format("0x%02X", typeInt)
            val fieldSchema = commandSchema.fields[typeHex]
            if (fieldSchema == null) {
                Log.d("ProtocolEngine", "parseStatusCodeResponse: cmd=$cmdHex TLV type=$typeHex 未在 Schema 中定义，跳过")
                continue
            }

            // Only the first value byte is read, and an empty value counts as 0x00 and therefore
            // as success. Example: bytes [0x03, 0x10] give statusValue 3, overallSuccess false,
            // and display is the enum label for "0x03" or "0x03" itself.
            val statusValue = valueBytes.firstOrNull()?.toInt()?.and(0xFF) ?: 0x00
            if (statusValue != status) overallSuccess = false

            val statusHex = String.format("0x%02X", statusValue)
            val item = statusEnum?.get(statusHex)
            val display = item?.label ?: statusHex

            // The list keeps TLV iteration order, while the map is keyed by schema name, so two
            // types sharing a name appear twice in the list but only the later value survives in
            // the map.
            fieldNames.add(fieldSchema.name)
            fields[fieldSchema.name] = FieldValue(
                value = statusValue,
                display = display,
                label = fieldSchema.label,
                unit = null,
                type = "enum",
                tlvType = typeHex,
                enumName = item?.name
            )
        }

        val elapsed = System.currentTimeMillis() - startTime
        Log.d(
            "ProtocolEngine",
            "parseStatusCodeResponse: cmd=$cmdHex (${commandSchema.name}) 解析完成, ${fieldNames.size} 个字段, success=$overallSuccess, 耗时=${elapsed}ms"
        )

        return CommandResult(
            cmd = cmdHex,
            cmdName = commandSchema.name,
            success = overallSuccess,
            fieldList = fieldNames,
            data = fields,
            meta = makeMeta(startTime)
        )
    }

    /**
     * Handles responses made of one payload value plus a trailing value after it, falling back to
     * generic TLV parsing when the frame does not fit that shape.
     */
    private fun parsePayloadTailFieldsCommand(
        data: ByteArray,
        commandSchema: CommandSchema,
        cmdHex: String,
        startTime: Long
    ): CommandResult? {
        val payloadLength = frameCodec.readPayloadLength(data)
        val maxLength = commandSchema.responsePayloadMaxLength ?: Int.MAX_VALUE
        // Example: headerSize 4, declared length 2 and checksumSize 1 need at least 7 bytes; a
        // shorter frame, or a length above responsePayloadMaxLength, takes the TLV fallback using
        // commandSchema.fields.
        val hasMaxByte = data.size >= frameCodec.headerSize + payloadLength + frameCodec.checksumSize
        if (!hasMaxByte || payloadLength > maxLength) {
            // 不满足 payload + tail 格式时按普通 TLV 回包解析
            val payload = extractPayload(data) ?: return null
            if (payload.isEmpty()) {
                Log.d("ProtocolEngine", "parsePacket: cmd=$cmdHex Payload 为空")
                return CommandResult(
                    cmd = cmdHex,
                    cmdName = commandSchema.name,
                    success = true,
                    fieldList = emptyList(),
                    data = emptyMap(),
                    meta = makeMeta(startTime)
                )
            }
            return parseTlvFields(payload, cmdHex, commandSchema.name, commandSchema.fields, startTime)
        }

        // Guards the header-plus-tail minimum before the declared length is read again.
        if (data.size < frameCodec.headerSize + frameCodec.checksumSize) {
            Log.e("ProtocolEngine", "parsePayloadTailFieldsResponse: 包太短 size=${data.size}")
            return null
        }

        val declaredLength = frameCodec.readPayloadLength(data)
        if (data.size < frameCodec.headerSize + declaredLength + frameCodec.checksumSize) {
            Log.e(
                "ProtocolEngine",
                "parsePayloadTailFieldsResponse: 长度不足 expect>=${frameCodec.headerSize + declaredLength + frameCodec.checksumSize} actual=${data.size}"
            )
            return null
        }

        // Calls frameCodec directly, so a null here returns without the extractPayload log.
        val payload = frameCodec.extractPayload(data) ?: return null
        val fieldMap = commandSchema.responseFieldMap
        val payloadFieldKey = commandSchema.responsePayloadField
        val tailFieldKey = commandSchema.responseTailField
        val payloadSchema = payloadFieldKey?.let { fieldMap[it] }
        val tailSchema = tailFieldKey?.let { fieldMap[it] }
        // Both keys must be configured and both must name entries in responseFieldMap; otherwise
        // nothing is returned.
        if (payloadFieldKey == null || tailFieldKey == null || payloadSchema == null || tailSchema == null) {
            Log.e("ProtocolEngine", "parsePayloadTailFieldsResponse: Schema 缺少响应字段来源配置")
            return null
        }

        // An empty payload is replaced by one zero byte, so readValue and build always get input,
        // and the value becomes 0, which matches the default success value.
        val payloadValue = transformEngine.readValue(
            payloadSchema.type,
            if (payload.isEmpty()) byteArrayOf(0x00) else payload
        ).toInt()
        val payloadField = fieldValueBuilder.build(
            if (payload.isEmpty()) byteArrayOf(0x00) else payload,
            payloadSchema,
            payloadFieldKey
        )

        // The tail is read at the offset just past the payload, then re-encoded to
        // tailSchema.length bytes (checksumSize when that length is 0 or less) in the manager's
        // byte order, so FieldValueBuilder receives bytes like any other field.
        val tailValue = frameCodec.readTailValue(frameCodec.headerSize + declaredLength, data)
        val tailBytes = ByteIntCodec.encodeInteger(
            length = if (tailSchema.length > 0) tailSchema.length else frameCodec.checksumSize,
            byteOrder = schemaManager.getByteOrderName(),
            value = tailValue.toLong()
        )
        val tailField = fieldValueBuilder.build(tailBytes, tailSchema, tailFieldKey)

        // Keyed by schema name; if both schemas share a name, the tail entry replaces the payload
        // entry.
        val fields = mapOf(
            payloadSchema.name to payloadField,
            tailSchema.name to tailField
        )
        // Success compares the decoded payload integer with responseSuccessValue, which defaults
        // to 0.
        val success = payloadValue == (commandSchema.responseSuccessValue ?: 0)
        Log.d(
            "ProtocolEngine",
            "parsePayloadTailFieldsResponse: cmd=$cmdHex payloadValue=$payloadValue tailValue=$tailValue success=$success"
        )
        return CommandResult(
            cmd = cmdHex,
            cmdName = commandSchema.name,
            success = success,
            fieldList = listOf(payloadSchema.name, tailSchema.name),
            data = fields,
            meta = makeMeta(startTime)
        )
    }

    /**
     * Generic TLV decoder shared by parsePacket and the payload-tail fallback; types missing from
     * fieldMap are skipped with a debug log.
     */
    private fun parseTlvFields(
        payload: ByteArray,
        cmdHex: String,
        name: String,
        fieldMap: Map<String, FieldSchema>,
        startTime: Long
    ): CommandResult {
        val globalConfig = schemaManager.getSchema()?.globalConfig
        val tlvTypeSize = globalConfig?.tlvTypeSize ?: 1
        val tlvLengthSize = globalConfig?.tlvLengthSize ?: 1
        val byteOrderName = globalConfig?.byteOrder ?: schemaManager.getByteOrderName()

        val tlvRawMap = TlvParser.parseTlv(payload, tlvTypeSize, tlvLengthSize, byteOrder = byteOrderName)

        val fieldNames = mutableListOf<String>()
        val fields = mutableMapOf<String, FieldValue>()

        for ((typeInt, valueBytes) in tlvRawMap) {
            val typeHex = String.format("0x%02X", typeInt)

            val fieldSchema = fieldMap[typeHex]
            if (fieldSchema == null) {
                Log.d("ProtocolEngine", "parsePacket: cmd=$cmdHex TLV type=$typeHex 未在 Schema 中定义，跳过")
                continue
            }

            // 使用 FieldValueBuilder 构建字段
            val fieldValue = fieldValueBuilder.build(valueBytes, fieldSchema, typeHex)

            fieldNames.add(fieldSchema.name)
            fields[fieldSchema.name] = fieldValue
        }

        val elapsed = System.currentTimeMillis() - startTime

        Log.d(
            "ProtocolEngine",
            "parsePacket: cmd=$cmdHex ($name) 解析完成, ${fieldNames.size} 个字段, 耗时=${elapsed}ms"
        )

        // Success is always true here, even when no TLV entry matched the schema and the field
        // list is empty.
        return CommandResult(
            cmd = cmdHex,
            cmdName = name,
            success = true,
            fieldList = fieldNames,
            data = fields,
            meta = makeMeta(startTime)
        )
    }

}
