package codec

import android.util.Log
import com.dratanex.protocol.dynamic.frame.FrameCodec
import com.dratanex.protocol.dynamic.schema.ComponentDef
import com.dratanex.protocol.dynamic.schema.FieldSchema
import com.dratanex.protocol.dynamic.schema.RecordFieldDef
import com.dratanex.protocol.dynamic.schema.SchemaManager
import protocol.codec.ByteIntCodec
import protocol.codec.PortParser
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset

/**
 * 基于 Schema 驱动的动态命令帧构建器
 *
 * 序列号在 0..255 范围内循环递增，递增过程加锁以保证线程安全。
 */
class SchemaCommandBuilder(
    private val frameCodec: FrameCodec,
    val schemaManager: SchemaManager
) {
    @Volatile
    private var sequence = 0

    // 取当前序列号并在 0..255 内循环递增
    @Synchronized
    private fun nextSequence(): Int {
        val current = sequence
        // Reading and advancing must happen under one lock. @Volatile alone would let two callers
        // get the same number. The mask wraps 255 back to 0.
        sequence = (sequence + 1) and 0xFF
        return current
    }

    // ==================== 查询帧 ====================

    /**
     * 构建查询帧
     *
     * fields 为空时发送空 payload（非 TLV）查询全部字段；
     * 否则 payload 为 [tlvType(1), 0] × N，未在 Schema 中定义的字段会被跳过。
     *
     * @param cmdName 命令名
     * @param fields 要查询的字段名
     * @return 编码后的 ByteArray
     */
    fun buildQueryFrame(
        cmdName: String,
        fields: List<String> = emptyList()
    ): ByteArray {
        // Both lookups run before anything is built, so an unknown command never consumes a
        // sequence number.
        val commandSchema = schemaManager.getCommandSchemaByName(cmdName)
            ?: throw IllegalArgumentException("Schema 中未找到命令: $cmdName")
        val commandByte = schemaManager.getCommandByte(cmdName)
            ?: throw IllegalArgumentException("Schema 中未找到命令字节: $cmdName")

        if (fields.isEmpty()) {
            Log.d(TAG, "buildQueryFrame($cmdName): cmd=0x${"%02X".format(commandByte)}, queryAll (empty payload, non-TLV)")
            // Empty fields means the empty payload, sent with the flag the TLV paths set to true.
            return frameCodec.buildFrame(commandByte, ByteArray(0), nextSequence(), false)
        }

        val output = ByteArrayOutputStream()
        for (fieldName in fields) {
            val fieldEntry = commandSchema.getFieldByName(fieldName)
            if (fieldEntry == null) {
                Log.w(TAG, "buildQueryFieldsPayload: 字段 '$fieldName' 未在 Schema 中定义，跳过")
                continue
            }
            // Each requested field becomes its type byte plus a zero length. Example: types 0x03
            // and 0x07 give 03 00 07 00.
            output.write(fieldEntry.tlvType.toInt() and 0xFF)
            output.write(0)
        }

        // 没有任何可识别字段时使用默认 payload
        val payloadBytes = if (output.size() > 0) output.toByteArray() else byteArrayOf(1, 1, 0)

        Log.d(TAG, "buildQueryFrame($cmdName): cmd=0x${"%02X".format(commandByte)}, fields=$fields, payload=${payloadBytes.size} bytes")

        return frameCodec.buildFrame(commandByte, payloadBytes, nextSequence(), true)
    }

    /**
     * 直接通过 FrameCodec 编码一帧
     *
     * @param checksum 为 null 时由 FrameCodec 根据 payload 计算
     * @return 编码后的 ByteArray
     */
    fun buildRawFrame(
        opcode: Int,
        payload: ByteArray,
        checksum: Int?,
        flags: Int,
        msgId: Int?
    ): ByteArray {
        // msgId must not be null; a null throws NullPointerException here.
        val messageId = msgId!!
        val header = frameCodec.buildHeader(0, ack = false)
        // A caller-supplied checksum is used unchanged, even if it does not match the payload.
        val payloadChecksum = checksum ?: frameCodec.checksum(payload)
        return frameCodec.encodeFrame(opcode, payload, messageId, header, flags, payloadChecksum)
    }

    // ==================== 写入帧（TLV 格式） ====================

    /**
     * 构建单条 TLV 写入帧
     *
     * payload 为 TLV 元组结构：[tlvType(1), length(1), value(N)] × N
     * 未在 Schema 中定义的字段会被跳过。
     *
     * @param cmdName 命令名
     * @param payload 字段键值对（如 mapOf("port1Mode" to 5)）
     * @param seq 序列号，为 null 时自动递增
     * @return 编码后的 ByteArray
     */
    @OptIn(ExperimentalStdlibApi::class)
    fun buildWriteFrame(
        cmdName: String,
        payload: Map<String, Any>,
        seq: Int?
    ): ByteArray {
        // 参数校验（先快速失败再取 Schema）
        require(payload.isNotEmpty()) {
            "写入命令 $cmdName 的 payload 不能为空"
        }

        // 获取 commandSchema 与命令字节
        val commandSchema = schemaManager.getCommandSchemaByName(cmdName)
            ?: throw IllegalArgumentException("Schema 中未找到命令: $cmdName")
        val commandByte = schemaManager.getCommandByte(cmdName)
            ?: throw IllegalArgumentException("Schema 中未找到命令字节: $cmdName")

        // ===== 构建 TLV payload =====
        val output = ByteArrayOutputStream()

        // TLVs are written in the map's iteration order; mapOf keeps insertion order. Unknown keys
        // are dropped, so the payload can end up empty even though the map was not.
        for ((fieldName, fieldValue) in payload) {
            // 查不到字段时 warning + 跳过该字段
            val fieldSchema = commandSchema.getFieldByName(fieldName)
            if (fieldSchema == null) {
                Log.w(TAG, "buildTlvPayload: 字段 '$fieldName' 未在 Schema 中定义，跳过")
                continue
            }

            // Masking yields 0..255 for write, so a type byte with the high bit set is not written
            // as a negative int.
            val tlvType = fieldSchema.tlvType.toInt() and 0xFF
            try {
                val encodedValue = encodeField(fieldSchema.schema, fieldValue)
                output.write(tlvType)                    // type
                // The length byte is the low 8 bits of the size. The 255 checks inside encodeField
                // keep it equal to the real size for the types that have them.
                output.write(encodedValue.size and 0xFF) // length
                output.write(encodedValue)              // value
                Log.d(TAG, "buildTlvPayload: $fieldName → TLV(0x${"%02X".format(tlvType)}, len=${encodedValue.size}, value=${hexPreview(encodedValue)})")
            } catch (e: Exception) {
                Log.e(TAG, "buildTlvPayload: 编码字段 '$fieldName' 失败: ${e.message}")
                // Every failure, including require messages, is rethrown with the field name
                // attached, and the original is kept as the cause. Nothing is built and no
                // sequence number is used.
                throw IllegalArgumentException("字段 '$fieldName' 编码失败: ${e.message}", e)
            }
        }

        val tlvPayloadBytes = output.toByteArray()

        Log.d(TAG, "buildWriteFrame($cmdName): cmd=0x${"%02X".format(commandByte)}, " +
            "fields=${payload.keys}, tlv=${tlvPayloadBytes.toHexString()} total:${tlvPayloadBytes.size} bytes")

        // 使用 FrameCodec 构建帧（TLV 格式）
        val frameSeq = seq ?: nextSequence()
        // A caller-supplied seq is used as is and does not advance the shared counter. All
        // validation above throws before a number is taken.
        return frameCodec.buildFrame(commandByte, tlvPayloadBytes, frameSeq, true)
    }

    /**
     * 以空格分隔的十六进制形式预览字节，最多 64 字节
     */
    fun hexPreview(bytes: ByteArray): String {
        // Logs at most 64 bytes, followed by the total size when longer.
        val preview = bytes.take(64).joinToString(" ") { "%02X".format(it) }
        return if (bytes.size > 64) "$preview ...(${bytes.size}B)" else preview
    }

    // ==================== 字段编码 ====================

    /**
     * 按字段 Schema 将用户值编码为字节数组
     *
     * @param field 字段 Schema
     * @param value 用户传入的值
     * @return 编码后的字节数组
     */
    fun encodeField(
        field: FieldSchema,
        value: Any
    ): ByteArray {
        // 字节数组直接透传（record_array 除外），仅校验 TLV 单字节长度上限
        if (value is ByteArray && field.type != "record_array") {
            // A ByteArray skips type-specific encoding for every type except record_array, and
            // only its length is checked. A ByteArray given to record_array reaches toList, which
            // rejects it because it is neither Iterable nor Array.
            require(value.size <= 255) { "字节数组长度 ${value.size} 超过 TLV 单字节 Length 最大值 255" }
            return value
        }

        return when (field.type) {
            "uint8" -> {
                val v = toInt(value)
                // This keeps the low 8 bits with no range check. Example: 300 (0x12C) is sent as
                // 0x2C, and -1 as 0xFF.
                byteArrayOf((v and 0xFF).toByte())
            }

            "uint16" -> {
                val v = toInt(value).toLong()
                ByteIntCodec.encodeInteger(2, schemaManager.getByteOrderName(), v)
            }
            "uint24" -> {
                val v = toInt(value).toLong()
                ByteIntCodec.encodeInteger(3, schemaManager.getByteOrderName(), v)
            }

            "int16" -> {
                val v = toInt(value).toLong()
                ByteIntCodec.encodeInteger(2, schemaManager.getByteOrderName(), v)
            }

            "uint32" -> {
                val v = toLong(value)
                ByteIntCodec.encodeInteger(4, schemaManager.getByteOrderName(), v)
            }
            "uint64" -> {
                val v = toLong(value)
                ByteIntCodec.encodeInteger(8, schemaManager.getByteOrderName(), v)
            }

            "bitmap" -> {
                val bitmapDef = field.bitmapRef?.let { schemaManager.getBitmapDef(it) }
                // A referenced bitmap definition's byteSize wins over field.length. The 1..8 limit
                // follows from toBitmap returning a 64-bit Long.
                val byteSize = if (bitmapDef != null) bitmapDef.byteSize else field.length
                require(byteSize in 1..8) { "位图字段 ${field.name} 的字节数必须在 1..8，当前为 $byteSize" }
                ByteIntCodec.encodeInteger(byteSize, schemaManager.getByteOrderName(), toBitmap(value))
            }

            "enum" -> {
                val v = toInt(value)
                byteArrayOf((v and 0xFF).toByte())
            }

            "string" -> {
                val str = value.toString()
                val bytes = str.toByteArray(Charsets.UTF_8)
                val declaredLen = field.length
                // A fixed-length string is right-padded with zeros. Example: "ab" with length 4
                // gives 61 62 00 00. Otherwise the raw UTF-8 bytes are sent, capped at 255.
                if (declaredLen > 0) {
                    require(bytes.size <= declaredLen) { "字符串长度 ${bytes.size} 超过定长 $declaredLen" }
                    ByteArray(declaredLen).also { buf ->
                        System.arraycopy(bytes, 0, buf, 0, bytes.size)
                    }
                } else {
                    require(bytes.size <= 255) { "字符串长度 ${bytes.size} 超过 TLV 单字节 Length 最大值 255" }
                    bytes
                }
            }

            "array" -> {
                val itemSize = field.itemSize
                    ?: throw IllegalArgumentException("array 字段 ${field.name} 缺少 itemSize")
                val itemSchema = field.itemSchema
                    ?: throw IllegalArgumentException("array 字段 ${field.name} 缺少 itemSchema")
                val items = toList(value, field.name)
                field.minItems?.let { min ->
                    require(items.size >= min) { "${field.name} 数组长度 ${items.size} 小于 minItems=${min}" }
                }
                field.maxItems?.let { max ->
                    require(items.size <= max) { "${field.name} 数组长度 ${items.size} 超过 maxItems=${max}" }
                }
                if (field.uniqueItems == true) {
                    // Uniqueness relies on element equals, so two maps with the same entries count
                    // as duplicates.
                    require(items.toSet().size == items.size) { "${field.name} 不允许重复元素" }
                }
                val out = ByteArrayOutputStream()
                items.forEachIndexed { index, item ->
                    val components = itemSchema.components
                    val encodedItem = when {
                        components != null -> {
                            val componentMap = item as? Map<*, *>
                                ?: throw IllegalArgumentException(
                                    "${field.name}[$index] 必须是对象"
                                )
                            // Bytes of the item not covered by any component stay 0. Overlapping
                            // components are allowed, and a later one overwrites an earlier one.
                            val buf = ByteArray(itemSize)
                            for (component in components) {
                                val componentValue = findValue(component.name, componentMap)
                                    ?: throw IllegalArgumentException(
                                        "${field.name}[$index].${component.name} 缺失"
                                    )
                                val encodedComponent = encodeComponent(component, componentValue)
                                require(encodedComponent.size == component.size) { "${field.name}[$index].${component.name} 编码长度 ${encodedComponent.size} != ${component.size}" }
                                require(component.offset + component.size <= itemSize) { "${field.name}[$index].${component.name} 超出 itemSize=$itemSize" }
                                encodedComponent.copyInto(buf, component.offset)
                            }
                            buf
                        }
                        else -> {
                            val itemType = requireNotNull(itemSchema.type) {
                                "array 字段 ${field.name} 缺少 itemSchema.type/components"
                            }
                            require(item != null) { "${field.name}[$index] 不能为空" }
                            val expectedSize = when (itemType) {
                                "uint8" -> 1
                                "uint16", "int16" -> 2
                                "uint24" -> 3
                                "uint32" -> 4
                                "uint64" -> 8
                                else -> throw IllegalArgumentException("array 字段 ${field.name} 不支持原子项类型 $itemType")
                            }
                            // itemSize must equal the atomic type's width. Example: uint16 items
                            // need itemSize 2.
                            require(itemSize == expectedSize) { "array 字段 ${field.name} 的 itemSchema.type=$itemType 要求 itemSize=$expectedSize，当前为 $itemSize" }
                            val scalar = when (itemType) {
                                "uint32", "uint64" -> toLong(unwrapValue(item))
                                else -> toInt(unwrapValue(item)).toLong()
                            }
                            val encodedScalar = ByteIntCodec.encodeInteger(itemSize, schemaManager.getByteOrderName(), scalar)
                            require(encodedScalar.size == itemSize) { "${field.name}[$index] 编码长度 ${encodedScalar.size} != $itemSize" }
                            encodedScalar
                        }
                    }
                    out.write(encodedItem)
                }
                out.toByteArray()
            }

            "record_array" -> {
                val recordFields = field.recordSchema?.fields
                    ?: throw IllegalArgumentException("record_array 字段 ${field.name} 缺少 recordSchema.fields")
                require(recordFields.isNotEmpty()) { "record_array 字段 ${field.name} 的 recordSchema.fields 不能为空" }
                val recordMaps = toList(value, field.name)
                field.minItems?.let { min ->
                    require(recordMaps.size >= min) { "${field.name} 数组长度 ${recordMaps.size} 小于 minItems=${min}" }
                }
                field.maxItems?.let { max ->
                    require(recordMaps.size <= max) { "${field.name} 数组长度 ${recordMaps.size} 超过 maxItems=${max}" }
                }
                if (field.uniqueItems == true) {
                    require(recordMaps.toSet().size == recordMaps.size) { "${field.name} 不允许重复元素" }
                }
                val out = ByteArrayOutputStream()
                recordMaps.forEachIndexed { index, item ->
                    val recordMap = item as? Map<*, *>
                        ?: throw IllegalArgumentException("${field.name}[$index] 必须是对象")
                    val encodedById = mutableMapOf<String, ByteArray>()
                    val lengthLengthByTypedField = mutableMapOf<String, Int>()
                    // First pass encodes only the fields that carry lengthFrom. Every derived
                    // length is then known before the second pass, whatever the order of
                    // recordFields.
                    recordFields.filter { it.lengthFrom != null }.forEach { recordField ->
                        val valueRaw = findValue(recordField.name, recordMap)
                            ?: throw IllegalArgumentException("${field.name}[$index].${recordField.name} 缺失")
                        val encodedField = encodeRecordField(recordField, valueRaw)
                        recordField.maxLength?.let { max ->
                            require(encodedField.size <= max) { "${field.name}[$index].${recordField.name} 编码长度 ${encodedField.size} 超过 maxLength=${max}" }
                        }
                        val lengthSource = checkNotNull(recordField.lengthFrom)
                        val previousLength = lengthLengthByTypedField[lengthSource]
                        // Several fields may point at the same length source, but only if they
                        // encode to the same size. Otherwise the one length byte could not
                        // describe them all.
                        require(previousLength == null || previousLength == encodedField.size) { "${field.name}[$index] 多个字段引用 $lengthSource，但编码长度不一致" }
                        lengthLengthByTypedField[lengthSource] = encodedField.size
                        encodedById[recordField.name] = encodedField
                    }
                    // Second pass in schema order. A field named as some other field's lengthFrom
                    // gets that field's encoded size as its value. Example: "abc" in UTF-8 encodes
                    // to 3 bytes, so its length field becomes 3 when the caller omits it.
                    recordFields.forEach { recordField ->
                        val derivedLength = lengthLengthByTypedField[recordField.name]
                        val explicitValue = findValue(recordField.name, recordMap)
                        // A length the caller supplies is kept only when it equals the derived
                        // one. A mismatch fails rather than being silently replaced.
                        if (derivedLength != null && explicitValue != null) {
                            require(toInt(explicitValue) == derivedLength) { "${field.name}[$index].${recordField.name}=${toInt(explicitValue)} 与派生长度 $derivedLength 不一致" }
                        }
                        // Fields already encoded in the first pass are reused, not encoded twice.
                        // For the rest, an explicit value takes precedence over a derived length.
                        val encodedField = encodedById[recordField.name] ?: run {
                            val valueRaw = requireNotNull(explicitValue ?: derivedLength) { "${field.name}[$index].${recordField.name} 缺失" }
                            encodeRecordField(recordField, valueRaw)
                        }
                        recordField.maxLength?.let { max ->
                            require(encodedField.size <= max) { "${field.name}[$index].${recordField.name} 编码长度 ${encodedField.size} 超过 maxLength=${max}" }
                        }
                        recordField.size?.let { fixedSize ->
                            require(encodedField.size == fixedSize) { "${field.name}[$index].${recordField.name} 编码长度 ${encodedField.size} != $fixedSize" }
                        }
                        out.write(encodedField)
                        // This checks the running total after every write. The 255 cap therefore
                        // covers all records of the array together, not each record alone.
                        require(out.size() <= 255) { "${field.name} 编码长度 ${out.size()} 超过 TLV 单字节 Length 最大值 255" }
                    }
                }
                out.toByteArray()
            }

            "bytes" -> toBytes(value)

            "performance_config" -> {
                if (value is ByteArray) {
                    require(value.size <= 255) { "端口功率配置长度 ${value.size} 超过 TLV 单字节 Length 最大值 255" }
                    return value
                }
                // A non-map value is taken as the bare mode id and sent as one byte.
                if (value !is Map<*, *>) {
                    return byteArrayOf(PortParser.requirePortValue(value, "performanceModeId").toByte())
                }
                val modeId = PortParser.parsePort(value, "performanceModeId")
                    ?: throw IllegalArgumentException("配置模式必须包含 performanceModeId")
                when (modeId) {
                    // Layout is [5, count, power...]. Example: powers [30, 20] give 05 02 1E 14.
                    5 -> {
                        val customPortPowers = PortParser.parsePorts(value, "customPortPowers")
                            ?: throw IllegalArgumentException("桌充端口分配模式必须包含 customPortPowers")
                        require(customPortPowers.isNotEmpty()) { "customPortPowers 不能为空" }
                        require(customPortPowers.size <= 255) { "端口功率数量 ${customPortPowers.size} 超过 255" }
                        val out = ByteArrayOutputStream()
                        out.write(5)
                        out.write(customPortPowers.size)
                        customPortPowers.forEachIndexed { index, power ->
                            out.write(PortParser.requirePortValue(power, "customPortPowers[$index]"))
                        }
                        out.toByteArray().also {
                            require(it.size <= 255) { "端口功率配置长度 ${it.size} 超过 TLV 单字节 Length 最大值 255" }
                        }
                    }
                    // Layout is [4, port...] with no count byte. Ports must be unique, and fewer
                    // than 255 of them keeps the total, mode byte included, within 255.
                    4 -> {
                        val priorityPorts = PortParser.parsePorts(value, "priorityPorts")
                            ?: PortParser.parsePort(value, "priorityPort")?.let { listOf(it) }
                            ?: throw IllegalArgumentException("桌充端口优先模式必须包含 priorityPorts 或 priorityPort")
                        require(priorityPorts.isNotEmpty()) { "priorityPorts 不能为空" }
                        require(priorityPorts.toSet().size == priorityPorts.size) { "priorityPorts 不能包含重复端口" }
                        // Keeps mode byte plus ports at 255 or fewer.
                        require(priorityPorts.size < 255) { "优先端口数量 ${priorityPorts.size} 超过 TLV 长度限制" }
                        byteArrayOf(PortParser.requirePortValue(modeId, "performanceModeId").toByte()) +
                            priorityPorts.mapIndexed { index, port ->
                                PortParser.requirePortValue(port, "priorityPorts[$index]").toByte()
                            }
                    }
                    else -> byteArrayOf(PortParser.requirePortValue(modeId, "performanceModeId").toByte())
                }
            }

            "composite", "struct" -> {
                val components = field.components
                    ?: throw IllegalArgumentException("结构体字段 ${field.name} 缺少 components")
                val componentMap = value as? Map<*, *>
                    ?: throw IllegalArgumentException("结构体字段 ${field.name} 必须是对象")
                // An absent optional component is left out and its bytes stay 0. A missing
                // required one fails.
                val encodedComponents = components.mapNotNull { component ->
                    val componentValue = findValue(component.name, componentMap)
                    when {
                        componentValue == null && component.optional == true -> null
                        componentValue == null -> throw IllegalArgumentException("${field.name}.${component.name} 缺失")
                        else -> component to encodeComponent(component, componentValue)
                    }
                }
                // Without a declared length, the struct ends at the furthest component end.
                // Example: offset 0 size 2 plus offset 2 size 1 gives 3. An absent optional
                // trailing component therefore shortens the struct.
                val inferredLength = encodedComponents.maxOfOrNull { (component, _) ->
                    component.offset + component.size
                } ?: 0
                // A positive field.length overrides the inferred length.
                val totalLength = field.length.takeIf { it > 0 } ?: inferredLength
                require(totalLength in 1..255) { "结构体字段 ${field.name} 编码长度 $totalLength 超出 TLV 范围" }
                val buf = ByteArray(totalLength)
                for ((component, encodedComponent) in encodedComponents) {
                    require(encodedComponent.size == component.size) { "${field.name}.${component.name} 编码长度 ${encodedComponent.size} != ${component.size}" }
                    require(component.offset + component.size <= totalLength) { "${field.name}.${component.name} 超出结构体长度 $totalLength" }
                    encodedComponent.copyInto(buf, component.offset)
                }
                buf
            }

            else -> {
                // An unknown type is written as one byte holding the low 8 bits of the value.
                Log.w(TAG, "encodeFieldValue: 未知类型 '${field.type}'，尝试按 uint8 处理")
                byteArrayOf((toInt(value) and 0xFF).toByte())
            }
        }
    }

    /**
     * 按 component schema 将嵌套对象编码为定长字节数组。
     */
    fun encodeComponent(
        component: ComponentDef,
        value: Any
    ): ByteArray {
        // With outputType "array" the value must be a one-element collection, and that element is
        // what gets encoded.
        val normalizedValue = when (component.outputType) {
            "array" -> {
                val items: List<Any?> = when (value) {
                    is Iterable<*> -> value.toList()
                    is Array<*> -> value.toList()
                    is IntArray -> value.toList()
                    is LongArray -> value.toList()
                    else -> throw IllegalArgumentException("组件 ${component.name} 必须是单元素数组")
                }
                require(items.size == 1) { "组件 ${component.name} 必须是单元素数组，当前 ${items.size} 项" }
                items.firstOrNull() ?: throw IllegalArgumentException("组件 ${component.name} 不能为空")
            }
            else -> value
        }
        // uint8 and enum return one byte regardless of component.size. Callers then require size
        // == component.size, so such a component with size other than 1 fails there. Other types
        // are written in component.size bytes.
        val numeric = when (component.type) {
            "uint32", "uint64" -> toLong(unwrapValue(normalizedValue))
            "bitmap", "bitmap_array" -> toBitmap(normalizedValue)
            "uint8", "enum" -> return byteArrayOf((toInt(unwrapValue(normalizedValue)) and 0xFF).toByte())
            "uint16", "int16", "uint24" -> toInt(unwrapValue(normalizedValue)).toLong()
            else -> toInt(unwrapValue(normalizedValue)).toLong()
        }
        return ByteIntCodec.encodeInteger(component.size, schemaManager.getByteOrderName(), numeric)
    }

    /**
     * 将 record 字段编码为字节数组
     */
    fun encodeRecordField(
        field: RecordFieldDef,
        value: Any
    ): ByteArray {
        // An explicit size in the schema overrides the type's default width, but must stay within
        // 1..8.
        val numericSize = when (field.type) {
            "uint8", "enum" -> field.size ?: 1
            "int16" -> field.size ?: 2
            "uint16" -> field.size ?: 2
            "uint24" -> field.size ?: 3
            "uint32" -> field.size ?: 4
            "uint64" -> field.size ?: 8
            else -> null
        }
        if (numericSize != null) {
            require(numericSize in 1..8) { "记录字段 ${field.name} 的数值字节数必须在 1..8，当前为 $numericSize" }
            val numericValue = when (field.type) {
                "uint32", "uint64" -> toLong(unwrapValue(value))
                else -> toInt(unwrapValue(value)).toLong()
            }
            return ByteIntCodec.encodeInteger(numericSize, schemaManager.getByteOrderName(), numericValue)
        }
        return when (field.type) {
            "string" -> {
                val charset = try {
                    // The encoding defaults to UTF-8. An unknown charset name surfaces as
                    // IllegalArgumentException.
                    Charset.forName(field.encoding ?: "utf-8")
                } catch (e: Exception) {
                    throw IllegalArgumentException("记录字段 ${field.name} 的字符编码不支持: ${field.encoding}", e)
                }
                val bytes = value.toString().toByteArray(charset)
                // A fixed-size string is zero-padded to that size; without a size, the raw bytes
                // are used.
                field.size?.let { fixedSize ->
                    require(bytes.size <= fixedSize) { "记录字段 ${field.name} 字符串长度 ${bytes.size} 超过定长 $fixedSize" }
                    ByteArray(fixedSize).also { buf ->
                        System.arraycopy(bytes, 0, buf, 0, bytes.size)
                    }
                } ?: bytes
            }
            "bytes" -> toBytes(value).also { bytes ->
                field.size?.let { fixedSize ->
                    require(bytes.size == fixedSize) { "记录字段 ${field.name} 编码长度 ${bytes.size} != $fixedSize" }
                }
            }
            else -> throw IllegalArgumentException("记录字段 ${field.name} 不支持类型 ${field.type}")
        }
    }

    companion object {
        private const val TAG = "SchemaCommandBuilder"

        const val DEFAULT_SEQUENCE = 0

        init {
            // 类加载时预先构建一个默认实例
            SchemaCommandBuilder(FrameCodec.DEFAULT, SchemaManager.default())
        }

        /**
         * 将字节数组、数值列表/数组或十六进制字符串转换为 [ByteArray]
         */
        @JvmStatic
        fun toBytes(value: Any): ByteArray {
            if (value is ByteArray) {
                return value
            }
            if (value is Iterable<*>) {
                return value.mapIndexed { index, item ->
                    val v = toInt(item ?: 0)
                    require(v in 0..255) { "bytes[$index] 超出 uint8 范围: $v" }
                    v.toByte()
                }.toByteArray()
            }
            if (value is Array<*>) {
                return value.asIterable().mapIndexed { index, item ->
                    val v = toInt(item ?: 0)
                    require(v in 0..255) { "bytes[$index] 超出 uint8 范围: $v" }
                    v.toByte()
                }.toByteArray()
            }
            if (value !is String) {
                throw IllegalArgumentException("bytes 字段不支持的值类型: ${value::class.simpleName}")
            }
            // "0x" is removed anywhere in the string, then every non-hex character is dropped.
            // "0x01 0xFF" and "01:ff" both give 01 FF. An odd digit count is rejected.
            val withoutPrefix = value.replace("0x", "", ignoreCase = true)
            val hex = Regex("[^0-9A-Fa-f]").replace(withoutPrefix, "")
            require(hex.length % 2 == 0) { "hex 字符串长度必须为偶数" }
            return ByteArray(hex.length / 2) { index ->
                hex.substring(index * 2, index * 2 + 2).toInt(16).toByte()
            }
        }

        /**
         * 对象形式的值取其 value（或 bit）字段，其余原样返回
         */
        @JvmStatic
        fun unwrapValue(value: Any): Any {
            if (value is Map<*, *>) {
                // "value" is preferred over "bit". The result may itself be a map, which callers
                // unwrap again through toInt, toLong or toBitmap.
                return findValue("value", value)
                    ?: findValue("bit", value)
                    ?: throw IllegalArgumentException("对象值缺少 value/bit 字段")
            }
            return value
        }

        /**
         * 将数值、字符串或 bit 序号列表转换为位图
         */
        @JvmStatic
        fun toBitmap(value: Any): Long = when (value) {
            is Number -> value.toLong()
            is String -> value.toLongOrNull()
                ?: throw IllegalArgumentException("无法将 '$value' 转为位图")
            is Iterable<*> -> {
                var bits = 0L
                for (item in value) {
                    // Each element is a bit index. Example: [0, 3] gives 0b1001 = 9. Indexes
                    // outside 0..63 are rejected because the result is a Long.
                    val bit = toInt(unwrapValue(item ?: 0))
                    require(bit in 0..63) { "位图 bit 超出范围: $bit" }
                    bits = bits or (1L shl bit)
                }
                bits
            }
            is Array<*> -> toBitmap(value.asIterable())
            is Map<*, *> -> toBitmap(unwrapValue(value))
            else -> throw IllegalArgumentException("不支持的位图值类型: ${value::class.simpleName}")
        }

        /**
         * Fractional numbers truncate, so 3.7 becomes 3. Booleans map to 1 and 0. Strings must be
         * plain decimal, so "0x10" is rejected.
         */
        @JvmStatic
        fun toInt(value: Any): Int = when (value) {
            is Number -> value.toInt()
            is Boolean -> if (value) 1 else 0
            is String -> value.toIntOrNull()
                ?: throw IllegalArgumentException("无法将 '$value' 转为 Int")
            is Map<*, *> -> toInt(unwrapValue(value))
            else -> throw IllegalArgumentException("不支持的值类型: ${value::class.simpleName}")
        }

        @JvmStatic
        fun toList(value: Any, name: String): List<Any?> = when (value) {
            is Iterable<*> -> value.toList()
            is Array<*> -> value.toList()
            else -> throw IllegalArgumentException("$name 必须是数组")
        }

        /**
         * Same rules as toInt, widened to Long for uint32 and uint64 values.
         */
        @JvmStatic
        fun toLong(value: Any): Long = when (value) {
            is Number -> value.toLong()
            is String -> value.toLongOrNull()
                ?: throw IllegalArgumentException("无法将 '$value' 转为 Long")
            is Boolean -> if (value) 1L else 0L
            is Map<*, *> -> toLong(unwrapValue(value))
            else -> throw IllegalArgumentException("不支持的值类型: ${value::class.simpleName}")
        }

        /**
         * 先按键直接查找，找不到时按键的字符串形式匹配
         */
        @JvmStatic
        fun findValue(key: String, map: Map<*, *>): Any? =
            map[key] ?: map.entries.firstOrNull { it.key?.toString() == key }?.value
    }
}
