/*
 * Turns a raw byte slice and a FieldSchema into a FieldValue for the front end. build first checks
 * the schema's invalid-value byte prefix, then dispatches on schema.type to one of the build*
 * helpers, and attaches the raw hex to whatever they return; any exception becomes a hex-string
 * value. The helpers share schemaManager for transform, enum and bitmap definitions and
 * transformEngine for integer reads and transforms. buildRecordArray walks records field by field,
 * using resolveRecordFieldSize so a field's length can come from an earlier field of the same
 * record, and decodeField to decode each slice.
 */
package codec

import android.util.Log
import com.dratanex.protocol.dynamic.BitmapFlag
import com.dratanex.protocol.dynamic.FieldValue
import com.dratanex.protocol.dynamic.schema.FieldSchema
import com.dratanex.protocol.dynamic.schema.RecordFieldDef
import com.dratanex.protocol.dynamic.schema.SchemaManager
import protocol.codec.ByteIntCodec
import protocol.codec.ExpressionParser
import protocol.codec.PerformanceModeConfig
import protocol.codec.ValueDecoder

/**
 * FieldValue 构建器：将原始 ByteArray + FieldSchema 转换为前端 FieldValue
 */
class FieldValueBuilder(
    val schemaManager: SchemaManager,
    val transformEngine: ValueDecoder
) {
    /**
     * Entry point: path is passed through as tlvType on every result, and schema.type picks both
     * the output type string and the helper that decodes the bytes.
     */
    fun build(rawData: ByteArray, schema: FieldSchema, path: String): FieldValue {
        // Only the invalid-value result and the buildNumber call use this mapping; the other
        // branches set their own type, so a type missing from this list is labelled "number" only
        // when the invalid marker matches.
        val type = when (schema.type) {
            "performance_config" -> "struct"
            "bitmap" -> "array"
            "uint16", "uint24", "uint32", "uint64", "int16", "uint8" -> "number"
            "string", "bytes" -> "string"
            "enum" -> "enum"
            "array" -> "array"
            "record_array" -> "record_array"
            "composite", "struct" -> "composite"
            else -> "number"
        }
        // Computed from the whole input before any branch runs, so every result, including the
        // exception fallback, carries the undecoded bytes.
        val rawHex = toHex(rawData)

        // When a schema defines an invalid marker, it is checked before any decoding, so matching
        // data never reaches the type-specific helpers.
        val invalidPayload = schema.invalidValue
        if (invalidPayload != null) {
            // The marker is a hex string, optionally prefixed "0x", read two characters per byte;
            // for example "0xFFFF" becomes the bytes FF FF.
            val invalidBytes = invalidPayload.removePrefix("0x")
                .chunked(2).map { it.toInt(16).toByte() }.toByteArray()
            // The match is on a prefix: only the first invalidBytes.size bytes are compared, so
            // longer data that starts with the marker counts as invalid, and data shorter than the
            // marker never matches.
            if (rawData.size >= invalidBytes.size &&
                rawData.copyOfRange(0, invalidBytes.size).contentEquals(invalidBytes)
            ) {
                // value is null so consumers can tell the field is unavailable; display uses
                // schema.invalidMeaning, or a fixed "unavailable" text when that is absent.
                return FieldValue(
                    value = null,
                    display = schema.invalidMeaning ?: "不可用",
                    label = schema.label,
                    unit = schema.unit,
                    type = type,
                    tlvType = path,
                    rawHex = rawHex
                )
            }
        }

        // Helpers may throw, for example buildEnum on an empty array; the catch below turns that
        // into a hex fallback instead of failing the whole build.
        return try {
            val fieldValue = when (schema.type) {
                "performance_config" -> buildPerformanceConfig(rawData, schema, path)
                "composite", "struct" -> buildComposite(rawData, schema, path)
                "bitmap" -> buildBitmap(rawData, schema, path)
                "string" -> {
                    // The schema's encoding and trimNull take precedence; decodeString falls back
                    // to the transform definition's settings and then to its own defaults.
                    val value = decodeString(
                        rawData,
                        schema.encoding,
                        schema.trimNull,
                        schema.transform
                    )
                    FieldValue(
                        value = value,
                        display = value,
                        label = schema.label,
                        type = "string",
                        tlvType = path
                    )
                }
                "enum" -> buildEnum(rawData, schema, path)
                "array" -> buildArray(rawData, schema, path)
                "record_array" -> buildRecordArray(rawData, schema, path)
                "bytes" -> FieldValue(
                    value = toHex(rawData),
                    display = toHex(rawData),
                    label = schema.label,
                    type = "string",
                    tlvType = path
                )
                "uint16", "uint24", "uint32", "uint64", "int16", "uint8" ->
                    buildNumber(rawData, schema, path, type)
                else -> FieldValue(
                    value = toHex(rawData),
                    display = toHex(rawData),
                    label = schema.label,
                    type = "string",
                    tlvType = path
                )
            }
            // The helpers never set rawHex, so it is added here with copy; the rest of the
            // helper's result stays the same.
            fieldValue.copy(rawHex = rawHex)
        } catch (e: Exception) {
            Log.e("FieldValueBuilder", "build: ${schema.name} 解析异常: ${e.message}")
            // Fallback shows the whole input as uppercase hex typed as string; for example the
            // bytes 01 AB give "01AB".
            FieldValue(
                value = toHex(rawData),
                display = toHex(rawData),
                label = schema.label,
                type = "string",
                tlvType = path,
                rawHex = rawHex
            )
        }
    }

    /**
     * The result's value is a list whose elements are component maps or plain numbers, or, when
     * itemSize is absent, one hex string for the whole input; display is the item count.
     */
    fun buildArray(rawData: ByteArray, schema: FieldSchema, path: String): FieldValue {
        // 每项按 item_size 切片（不足一项的尾部丢弃）后解析，结果放入集合
        val itemSize = schema.itemSize
        val items = if (itemSize != null) {
            // Start offsets step by itemSize while a full item still fits: with itemSize 4 and 10
            // bytes the starts are 0 and 4, and 8 stops because 8 + 4 > 10, so two items.
            generateSequence(0) { it + itemSize }
                .takeWhile { it + itemSize <= rawData.size }
                .map { start -> rawData.copyOfRange(start, start + itemSize) }
                .mapNotNull { chunk ->
                    val itemSchema = schema.itemSchema
                    // The components list takes precedence over itemSchema.type; an item is a map
                    // only when components are defined.
                    val components = itemSchema?.components
                    if (components != null) {
                        // 结构化项：按 components 解析
                        val map = mutableMapOf<String, Any>()
                        for (comp in components) {
                            // A component that does not fit inside the chunk is skipped without
                            // logging, so some item maps can lack that key.
                            if (comp.offset + comp.size > chunk.size) continue
                            val compData = chunk.copyOfRange(
                                comp.offset,
                                comp.offset + comp.size
                            )
                            // uint8 and any unlisted type read only the first byte, masked to
                            // 0..255; the wider types go through transformEngine's readers.
                            val value = when (comp.type) {
                                "uint8" -> compData[0].toInt() and 0xFF
                                "uint16" -> transformEngine.readUint16(compData)
                                "uint24" -> transformEngine.readUint24(compData)
                                "uint32" -> transformEngine.readUint32(compData)
                                "uint64" -> transformEngine.readUint64(compData)
                                "int16" -> transformEngine.readInt16(compData)
                                "bytes" -> toHex(compData)
                                "bitmap", "bitmap_array" -> {
                                    // At most 8 bytes are read into a Long, in the byte order that
                                    // schemaManager reports; the result lists the set bit
                                    // positions, so raw 0b101 gives [0, 2].
                                    val len = compData.size.coerceAtMost(8)
                                    val raw = if (len > 0) {
                                        ByteIntCodec.decodeInteger(compData, 0, len, schemaManager.getByteOrderName())
                                    } else {
                                        0L
                                    }
                                    val bits = comp.size * 8
                                    (0 until bits).filter { b -> ((raw shr b) and 1L) == 1L }
                                }
                                else -> compData[0].toInt() and 0xFF
                            }
                            // Only numeric values are transformed; hex strings and bit lists pass
                            // straight to formatOutput.
                            val v = if (value is Number && comp.transform != null) {
                                transformEngine.applyTransform(value.toLong(), comp.transform)
                            } else {
                                value
                            }
                            map[comp.name] = ValueDecoder.formatOutput(v, comp.outputType)
                        }
                        map
                    } else if (itemSchema?.type != null) {
                        // 简单类型（如 uint16）
                        val itemType = itemSchema.type
                        // A simple item hands the whole chunk to the reader matching its type;
                        // types not listed read only the first byte.
                        when (itemType) {
                            "uint8" -> chunk[0].toInt() and 0xFF
                            "uint16" -> transformEngine.readUint16(chunk)
                            "uint24" -> transformEngine.readUint24(chunk)
                            "uint32" -> transformEngine.readUint32(chunk)
                            "uint64" -> transformEngine.readUint64(chunk)
                            "int16" -> transformEngine.readInt16(chunk)
                            else -> chunk[0].toInt() and 0xFF
                        }
                    } else {
                        // 无 item_schema：该项不加入集合
                        null
                    }
                }
                .toList()
        } else {
            // 退化：整个 rawData 作为一项
            listOf<Any?>(toHex(rawData))
        }

        // unit is carried over from the schema, but display is only the item count, such as "3项".
        return FieldValue(
            value = items,
            display = "${items.size}项",
            label = schema.label,
            unit = schema.unit,
            type = "array",
            tlvType = path
        )
    }

    /**
     * Components come from the transform definition when it has them, otherwise from
     * schema.components, and fall back to raw hex when neither exists; an optional valueExpression
     * can then replace the value with a computed number.
     */
    fun buildComposite(
        rawData: ByteArray,
        schema: FieldSchema,
        path: String
    ): FieldValue {
        val tr = schema.transform?.let { transformEngine.schemaManager.getTransformDef(it) }
        // Neither source defines components: the map holds the hex string under both "value" and
        // "display", so the result shows hex and its value map keeps only "value".
        val resolvedMap = if (schema.components == null && tr?.components == null) {
            Log.e("TransformEngine", "parseComposite: ${schema.name} 无 components 定义")
            mapOf(
                "value" to ValueDecoder.toHexString(rawData),
                "display" to ValueDecoder.toHexString(rawData)
            )
        } else {
            val trComponents = tr?.components
            // Transform-defined components use byteOffset and byteSize and apply no per-component
            // transform or formatOutput; "version" uses formatIpAddress, and unlisted types become
            // hex strings.
            if (tr != null && trComponents != null) {
                val map = mutableMapOf<String, Any>()
                trComponents.forEach { comp ->
                    if (comp.byteOffset + comp.byteSize > rawData.size) return@forEach
                    // Components that extend past the input were skipped on the line above, so
                    // this slice is always in range.
                    val compData = rawData.copyOfRange(comp.byteOffset, comp.byteOffset + comp.byteSize)
                    val value = when (comp.type) {
                        "uint8" -> compData[0].toInt() and 0xFF
                        "uint16" -> transformEngine.readUint16(compData)
                        "uint24" -> transformEngine.readUint24(compData)
                        "uint32" -> transformEngine.readUint32(compData)
                        "uint64" -> transformEngine.readUint64(compData)
                        "version" -> transformEngine.formatIpAddress(compData)
                        else -> ValueDecoder.toHexString(compData)
                    }
                    map[comp.name] = value
                }
                val displayTemplate = tr.display
                if (displayTemplate != null) {
                    // Each ${name} placeholder is replaced by its component value; with minWidth
                    // the value is left-padded using the first character of padChar or '0'. For
                    // example "v${major}.${minor}" with values 1 and 5, both with minWidth 2,
                    // gives "v01.05".
                    var display: String = displayTemplate
                    for ((key, value) in map) {
                        val comp = trComponents.firstOrNull { it.name == key }
                        val replaceValue = value?.toString().orEmpty()
                        val minWidth = comp?.minWidth
                        val finalValue = if (minWidth != null) {
                            replaceValue.padStart(minWidth, comp?.padChar?.firstOrNull() ?: '0')
                        } else {
                            replaceValue
                        }
                        // Placeholders that name no decoded component, including skipped
                        // out-of-range ones, stay in the text as written.
                        display = display.replace("\${$key}", finalValue)
                    }
                    map["display"] = display
                } else {
                    // Without a template, display joins the values with ", " in the order the
                    // components were inserted, because mutableMapOf keeps insertion order.
                    map["display"] = map.values.joinToString(", ")
                }
                map
            } else {
                // Schema-defined components use offset and size and, unlike the transform path,
                // apply each component's transform and outputType formatting.
                val map = mutableMapOf<String, Any>()
                val components = schema.components
                if (components == null) {
                    map["value"] = ValueDecoder.toHexString(rawData)
                } else {
                    components.forEach { comp ->
                        if (comp.offset + comp.size > rawData.size) return@forEach
                        val compData = rawData.copyOfRange(comp.offset, comp.offset + comp.size)
                        val value = when (comp.type) {
                            "uint8" -> compData[0].toInt() and 0xFF
                            "uint16" -> transformEngine.readUint16(compData)
                            "uint24" -> transformEngine.readUint24(compData)
                            "uint32" -> transformEngine.readUint32(compData)
                            "uint64" -> transformEngine.readUint64(compData)
                            "int16" -> transformEngine.readInt16(compData)
                            "bytes" -> ValueDecoder.toHexString(compData)
                            "version" -> transformEngine.formatIpAddress(compData)
                            else -> compData[0].toInt() and 0xFF
                        }
                        val v = if (value is Number && comp.transform != null) {
                            transformEngine.applyTransform(value.toLong(), comp.transform)
                        } else {
                            value
                        }
                        map[comp.name] = ValueDecoder.formatOutput(v, comp.outputType)
                    }
                    // The "display" key is filtered out so the joined text contains only component
                    // values.
                    map["display"] = map.entries
                        .filter { it.key != "display" }
                        .joinToString(", ") { it.value.toString() }
                }
                map
            }
        }

        val displayValue = resolvedMap["display"]?.toString() ?: resolvedMap.values.joinToString(", ")
        // The value map excludes "display"; it is returned as components even when a computed
        // number replaces value.
        val value = resolvedMap.filterKeys { it != "display" }

        // 判断 composite 是否有 value_expression：将子字段值代入表达式求值
        val transform = schema.transform?.let { schemaManager.getTransformDef(it) }
        // The expression is evaluated with resolvedMap as its variables, so it can refer to any
        // component name, and also to "display".
        val valueExpr = transform?.valueExpression
        val finalValue = if (valueExpr != null) {
            val parser = ExpressionParser(valueExpr, resolvedMap)
            val computed = parser.parseExpression()
            if (computed != null) {
                parser.skipWhitespace()
            }
            // A computed number is used only if the parser consumed the whole expression, trailing
            // whitespace included, and the result is finite; otherwise the component map stays the
            // value.
            if (computed != null && parser.position == valueExpr.length && computed.isFinite()) {
                computed
            } else {
                value
            }
        } else {
            value
        }

        // type is schema.outputType when given, so a composite can be shown as another type while
        // its components are still attached.
        return FieldValue(
            value = finalValue,
            display = displayValue,
            label = schema.label,
            unit = schema.unit,
            type = schema.outputType ?: "composite",
            tlvType = path,
            components = value
        )
    }

    /**
     * Reports which defined bits are set: the bitmap definition maps bit-number strings to names,
     * labels and levels.
     */
    fun buildBitmap(rawData: ByteArray, schema: FieldSchema, path: String): FieldValue {
        val bitmapRef = schema.bitmapRef
        val bitmap = if (bitmapRef != null) schemaManager.getBitmapDef(bitmapRef) else null
        // At most the first 8 bytes are read, in the schema manager's byte order; empty input
        // gives 0, so no flag is set.
        val len = rawData.size.coerceAtMost(8)
        val raw = if (len > 0) {
            ByteIntCodec.decodeInteger(rawData, 0, len, schemaManager.getByteOrderName())
        } else {
            0L
        }
        val labels = mutableListOf<BitmapFlag>()

        if (bitmap != null) {
            val bits = bitmap.bits
            if (bits != null) {
                for ((bitStr, bitDef) in bits) {
                    // Bit keys that are not integers are skipped; flags appear in the iteration
                    // order of the bits map, not sorted by bit.
                    val bit = bitStr.toIntOrNull() ?: continue
                    // Only bits that have a definition can be reported; a set bit that is missing
                    // from the bits map does not appear in value or bitmapFlags.
                    if (((raw shr bit) and 1L) == 1L) {
                        labels.add(
                            BitmapFlag(
                                bit = bit,
                                name = bitDef.name,
                                label = bitDef.label,
                                level = bitDef.level
                            )
                        )
                    }
                }
            }
        }

        val display = if (labels.isEmpty()) {
            schema.emptyDisplay ?: ""
        } else {
            // Each flag shows its label, else its name, else "bit_N"; for example labels "A" and
            // "B" give "A, B".
            val base = labels.joinToString(", ") { it.label ?: it.name ?: "bit_${it.bit}" }
            val template = schema.displayTemplate
            // ${count} and ${labels} are substituted; the template "${count}: ${labels}" with two
            // flags gives "2: A, B".
            if (template != null) {
                template
                    .replace("\${count}", labels.size.toString())
                    .replace("\${labels}", base)
            } else {
                base
            }
        }
        val activeBitNumbers = labels.map { it.bit }

        return FieldValue(
            value = activeBitNumbers,
            display = display,
            label = schema.label,
            type = "array",
            tlvType = path,
            bitmapFlags = labels
        )
    }

    /**
     * Only the first byte is read, as 0..255; an empty array throws here, and build's catch turns
     * that into the hex fallback.
     */
    fun buildEnum(rawData: ByteArray, schema: FieldSchema, path: String): FieldValue {
        val code = rawData[0].toInt() and 0xFF
        // Enum definitions are keyed as "0x" plus two uppercase hex digits, so code 10 looks up
        // "0x0A"; keys written in another form never match.
        val codeHex = String.format("0x%02X", code)
        val enumRef = schema.enumRef
        val enumValues = if (enumRef != null) {
            schemaManager.getEnumDef(enumRef)
        } else {
            null
        }
        val enumValue = enumValues?.get(codeHex)
        // An unmatched code shows the unknown-value text with the decimal code, and enumName
        // "unknown"; value is always the numeric code.
        return FieldValue(
            value = code,
            display = enumValue?.label ?: "未知($code)",
            label = schema.label,
            type = "enum",
            tlvType = path,
            enumName = enumValue?.name ?: "unknown"
        )
    }

    /**
     * outputType is the mapped type from build ("number" for every integer type), not schema.type.
     */
    fun buildNumber(
        rawData: ByteArray,
        schema: FieldSchema,
        path: String,
        outputType: String
    ): FieldValue {
        val rawNumber = transformEngine.readValue(
            schema.type,
            rawData
        )
        // The transform is skipped only when its definition has type "composite"; if the name does
        // not resolve, tr is null and the transform is still applied.
        val tr = schema.transform?.let { transformEngine.schemaManager.getTransformDef(it) }
        val value = if (schema.transform != null && tr?.type != "composite") {
            transformEngine.applyTransform(rawNumber, schema.transform)
        } else {
            rawNumber
        }
        // Value and unit are joined without a space, for example 25 and "V" give "25V"; without a
        // unit the display is just the number.
        val display = "$value${schema.unit.orEmpty()}"
        return FieldValue(
            value = value,
            display = display,
            label = schema.label,
            unit = schema.unit,
            type = outputType,
            tlvType = path
        )
    }

    /**
     * The first byte is the mode id, and ids 4 and 5 carry extra payload; the mode is also
     * resolved to a label through the enum definition.
     */
    fun buildPerformanceConfig(
        rawData: ByteArray,
        schema: FieldSchema,
        path: String
    ): FieldValue {
        // Empty input gives no config, which leads to the hex fallback below with an empty string.
        val config = if (rawData.isNotEmpty()) {
            val id = rawData.getOrNull(0)?.toInt()?.and(0xFF) ?: 0
            when (id) {
                4 -> {
                    // For mode 4, priorityPort is byte 1 (null when only the id is present) and
                    // priorityPorts is every byte after the id, so byte 1 appears in both: [4, 2,
                    // 3] gives 2 and [2, 3].
                    val hexPayload = rawData.getOrNull(1)?.toInt()?.and(0xFF)
                    val priorityPorts = rawData.toList().takeLast(rawData.size - 1)
                        .map { it.toInt() and 0xFF }
                    PerformanceModeConfig(
                        performanceModeId = id,
                        priorityPort = hexPayload,
                        priorityPorts = priorityPorts
                    )
                }
                5 -> {
                    // For mode 5, byte 1 is a count of the power bytes that follow; bytes missing
                    // past the end are skipped, so [5, 3, 10, 20] gives [10, 20].
                    val portCount = rawData.getOrNull(1)?.toInt()?.and(0xFF) ?: 0
                    val portPowers = mutableListOf<Int>()
                    for (i in 0 until portCount) {
                        rawData.getOrNull(i + 2)?.let { portPowers.add(it.toInt() and 0xFF) }
                    }
                    PerformanceModeConfig(
                        performanceModeId = id,
                        customPortPowers = portPowers
                    )
                }
                else -> PerformanceModeConfig(performanceModeId = id)
            }
        } else {
            null
        }

        if (config == null) {
            return FieldValue(
                value = toHex(rawData),
                display = toHex(rawData),
                label = schema.label,
                type = "string",
                tlvType = path
            )
        }

        // All four keys are always present, whatever the mode; the same map serves as both value
        // and components.
        val value = mapOf(
            "performanceModeId" to config.performanceModeId,
            "priorityPort" to config.priorityPort,
            "priorityPorts" to config.priorityPorts,
            "customPortPowers" to config.customPortPowers
        )

        val mode = config.performanceModeId
        // Uses the same "0x%02X" key form as buildEnum, so mode 5 looks up "0x05".
        val hexKey = String.format("0x%02X", mode)
        val enumRef = schema.enumRef
        val enumValues = if (enumRef != null) {
            schemaManager.getEnumDef(enumRef)
        } else {
            null
        }
        val enumValue = enumValues?.get(hexKey)
        return FieldValue(
            value = value,
            display = enumValue?.label ?: "未知($mode)",
            label = schema.label,
            type = "struct",
            tlvType = path,
            enumName = enumValue?.name ?: "unknown",
            components = value
        )
    }

    /**
     * 解析记录数组（类型化值列表）
     *
     * 通过 recordSchema 中的 fields 定义逐条解析字节流，
     * 每个字段按 type/size/encoding 解码，构建 Map<String, Any> 列表。
     *
     * 依赖同级字段控制长度（length_from）：
     * 从当前记录中已解析的前序字段值获取长度。
     * 长度无效或越界时停止解析，返回已解析的记录。
     */
    fun buildRecordArray(
        rawData: ByteArray,
        schema: FieldSchema,
        path: String
    ): FieldValue {
        // A schema without recordSchema or fields gives an empty list rather than the hex
        // fallback.
        val recordSchema = schema.recordSchema
        val fields = recordSchema?.fields
        val items = if (fields != null) {
            val records = mutableListOf<Map<String, Any>>()
            var offset = 0

            // Each pass reads one record by walking the fields in order; the labelled breaks stop
            // the whole parse, drop the partly read record and keep the records already finished.
            parsing@ while (offset < rawData.size) {
                val start = offset
                val item = mutableMapOf<String, Any>()

                for (field in fields) {
                    // item holds only fields already decoded in this record, so a lengthFrom field
                    // must come after the field it names.
                    val fieldSize = resolveRecordFieldSize(field, item)
                    if (fieldSize == null || fieldSize < 0) {
                        Log.e("FieldValueBuilder", "parseRecordArray: ${schema.name}.${field.name} 缺少有效长度")
                        break@parsing
                    }

                    // For example, with 10 bytes, offset 8 and fieldSize 4, 8 + 4 > 10, so parsing
                    // stops here.
                    if (offset + fieldSize > rawData.size) {
                        Log.e(
                            "FieldValueBuilder",
                            "parseRecordArray: ${schema.name}.${field.name} length=$fieldSize 超出边界 offset=$offset total=${rawData.size}"
                        )
                        break@parsing
                    }

                    val fieldData = rawData.copyOfRange(offset, offset + fieldSize)
                    val fieldValue = decodeField(fieldData, field)

                    // The stored value has already been transformed, so a later lengthFrom that
                    // refers to this field reads the transformed number.
                    item[field.name] = fieldValue
                    offset += fieldSize
                }

                // 安全性检查：确保消耗了数据（防止 fields 全为 0 长度导致死循环）
                if (offset == start) {
                    // offset 没动说明所有 fields 长度为 0，避免死循环
                    Log.e("FieldValueBuilder", "parseRecordArray: ${schema.name} 未消耗数据，停止解析")
                    // A plain break leaves the while loop; the record that consumed no bytes is
                    // not added.
                    break
                }
                // Only records whose every field decoded within bounds reach this line.
                records.add(item)
            }

            records
        } else {
            emptyList<Map<String, Any>>()
        }

        return FieldValue(
            value = items,
            display = "${items.size}项",
            label = schema.label,
            unit = schema.unit,
            type = "record_array",
            tlvType = path
        )
    }

    /**
     * 解析记录中单个字段的长度
     * - 若有 lengthFrom：从已解析的 item map 中取依赖字段的值
     * - 否则使用固定大小 size
     */
    private fun resolveRecordFieldSize(
        field: RecordFieldDef,
        item: Map<String, Any>
    ): Int? {
        // The named field's value must be a Number; a missing key or a non-number such as a
        // decoded string gives null, which makes the caller stop.
        val lengthFrom = field.lengthFrom
        if (lengthFrom != null) {
            val dependentValue = item[lengthFrom] as? Number
            val length = dependentValue?.toInt()
            val maxLength = field.maxLength
            // Going over maxLength only logs a warning; the length is still returned and used.
            if (length != null && maxLength != null && length > maxLength) {
                Log.w("FieldValueBuilder", "resolveRecordFieldSize: ${field.name} length=$length > maxLength=${maxLength}")
            }
            return length
        }
        // A null size makes the caller stop parsing; a size of 0 is allowed and consumes nothing.
        return field.size
    }

    /**
     * 解码记录中单个字段值
     */
    private fun decodeField(fieldData: ByteArray, field: RecordFieldDef): Any {
        // uint8 and enum read the first byte, or 0 when the slice is empty; enums stay raw codes
        // here, not labels, and strings are decoded without a transform lookup.
        val value: Any = when (field.type) {
            "string" -> decodeString(fieldData, field.encoding, field.trimNull, null)
            "uint16" -> transformEngine.readUint16(fieldData)
            "uint24" -> transformEngine.readUint24(fieldData)
            "uint32" -> transformEngine.readUint32(fieldData)
            "uint64" -> transformEngine.readUint64(fieldData)
            "uint8" -> fieldData.firstOrNull()?.toInt()?.and(0xFF) ?: 0
            "int16" -> transformEngine.readInt16(fieldData)
            "enum" -> fieldData.firstOrNull()?.toInt()?.and(0xFF) ?: 0
            "bytes" -> toHex(fieldData)
            else -> toHex(fieldData)
        }
        // Transforms apply only to numeric results; strings and hex text are returned as they are.
        val result = if (value is Number && field.transform != null) {
            transformEngine.applyTransform(value.toLong(), field.transform)
        } else {
            value
        }
        return result
    }

    fun decodeString(
        bytes: ByteArray,
        encoding: String?,
        trimNull: Boolean?,
        transform: String?
    ): String {
        val tr = transform?.let { schemaManager.getTransformDef(it) }
        // Precedence is explicit argument, then transform definition, then the defaults ascii and
        // trimming on.
        val encodingName = encoding ?: tr?.encoding ?: "ascii"
        val trimmedNull = trimNull ?: tr?.trimNull ?: true

        val trimmed = if (trimmedNull) {
            // Cuts at the first zero byte, dropping everything after it: 41 42 00 43 gives "AB";
            // without a zero the whole array is kept.
            val nullIndex = bytes.indexOfFirst { it == 0.toByte() }.let { if (it >= 0) it else bytes.size }
            bytes.copyOfRange(0, nullIndex)
        } else {
            bytes
        }

        // The name is compared case-insensitively; every value other than ascii or us-ascii,
        // unrecognised names included, is decoded as UTF-8.
        return when (encodingName.lowercase()) {
            "ascii", "us-ascii" -> String(trimmed, Charsets.US_ASCII)
            else -> String(trimmed, Charsets.UTF_8)
        }
    }

    companion object {
        /**
         * A shared instance built from SchemaManager.default() and ValueDecoder.DEFAULT when the
         * class initialises.
         */
        @JvmField
        val defaultBuilder = FieldValueBuilder(
            schemaManager = SchemaManager.default(),
            transformEngine = ValueDecoder.DEFAULT
        )

        @JvmStatic
        fun toHex(bytes: ByteArray): String {
            // Two uppercase hex digits per byte with no separator; the bytes 0A FF give "0AFF" and
            // an empty array gives "".
            return bytes.joinToString("") { "%02X".format(it) }
        }
    }
}
