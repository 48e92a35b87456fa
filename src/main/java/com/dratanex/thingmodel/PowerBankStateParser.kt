/*
 * Converts a device property snapshot, keyed by property id, into one PowerBankDataBaseState with
 * typed fields. parseDeviceState reads each field through small extractors that tolerate absence
 * and wrong types: a missing key or an unexpected value type gives null or an empty list, not an
 * exception. List-like properties may arrive as real lists or as JSON array strings, which
 * parseJsonArray and unwrapJsonValue turn into plain lists and maps. The object keeps no state, so
 * calls can come in any order.
 */
package com.dratanex.thingmodel

import app.device.factory.ThingPropertyState
import com.dratanex.care.domain.model.BitmapFlag
import org.json.JSONArray
import org.json.JSONObject

/**
 * 通用物模型属性 Map → [PowerBankDataBaseState] 的静态解析器（纯函数，无状态）
 *
 * 使用的 ThingPropertyState 字段：
 * - value:       原始类型（Number/String/Map/List/ByteArray）
 * - enumName:    枚举标识名（如 "charging"）
 * - display:     格式化显示串（功率字段优先解析，固件版本直接使用）
 * - bitmapFlags: 位图标志列表
 *
 * 可直接调用示例：
 * ```kotlin
 * val modelMap: Map<String, ThingPropertyState> = ...
 * val state = PowerBankStateParser.parseDeviceState(modelMap)
 * ```
 */
object PowerBankStateParser {

    // ==================== 工具方法 ====================

    /** 将位序号列表（仅取 0..7）合并为一个字节位掩码 */
    fun indicesToBitmask(value: List<*>): Byte {
        // The mask is built as an Int and narrowed at the end; OR makes duplicate indices
        // harmless. For example, [0, 2, 2, 9] drops 9 and gives 1 or 4 = 5.
        var mask = 0
        // Elements that are not numbers are skipped, and fractional numbers are truncated by toInt
        // before the range check.
        value.mapNotNull { (it as? Number)?.toInt() }.filter { it in 0..7 }.forEach { index ->
            mask = mask or (1 shl index)
        }
        // toByte keeps the low 8 bits, so an input containing index 7 gives a negative Byte (only
        // [7] gives -128).
        return mask.toByte()
    }

    /** 从状态 Map 中提取指定字段的 Number 值，字段不存在返回 null */
    fun parseNumberField(key: String, map: Map<String, ThingPropertyState>): Number? =
        map[key]?.value as? Number

    /**
     * 从状态 Map 中提取指定字段的 String 值，字段不存在返回 null
     */
    fun parseStringField(key: String, map: Map<String, ThingPropertyState>): String? =
        map[key]?.value as? String

    /**
     * 从状态 Map 中提取指定字段的 Double 值（用于功率等带单位的字段）
     *
     * 优先从 display 中解析（去掉 "W" 后缀），其次从 value 中提取。
     */
    fun parseDoubleField(key: String, map: Map<String, ThingPropertyState>): Double? {
        // An absent key returns null even if another field could supply a value.
        val state = map[key] ?: return null
        // Only a trailing "W" is stripped. "12.5W" gives 12.5, while "12.5kW" becomes "12.5k" and
        // fails to parse, so the value is used instead.
        val fromDisplay = state.display?.removeSuffix("W")?.toDoubleOrNull()
        // A parsable display wins over value, even when both are present and differ.
        if (fromDisplay != null) return fromDisplay
        // A non-numeric value with an unparsable display gives null.
        return (state.value as? Number)?.toDouble()
    }

    /**
     * 从状态 Map 中提取指定字段的整数列表，字段不存在返回空列表
     *
     * 适用于 cellVoltages 等数组字段。
     */
    fun parseIntList(key: String, map: Map<String, ThingPropertyState>): List<Int> {
        // A value that is not a List gives an empty list, just as a missing key does.
        val raw = map[key]?.value as? List<*> ?: return emptyList()
        // Non-numeric elements are dropped rather than kept as nulls, so positions can shift
        // relative to the source list.
        return raw.mapNotNull { (it as? Number)?.toInt() }
    }

    /** 将 JSON 数组字符串解析为列表，解析失败返回空列表 */
    fun parseJsonArray(raw: String): List<Any?> = runCatching {
        // runCatching turns any parse failure into an empty list. This includes text that is a
        // JSON object rather than an array.
        val array = JSONArray(raw)
        // Each element is unwrapped recursively, so nested objects and arrays become Map and List
        // values that the callers' casts can handle.
        List(array.length()) { index -> unwrapJsonValue(array.opt(index)) }
    }.getOrDefault(emptyList())

    /** 递归地把 JSONObject / JSONArray 转成 Map / List，JSONObject.NULL 转成 null */
    fun unwrapJsonValue(value: Any?): Any? = when (value) {
        is JSONObject -> {
            // linkedMapOf keeps entries in the order JSONObject.keys() returns them.
            value.keys().asSequence().associateTo(linkedMapOf()) { key ->
                key to unwrapJsonValue(value.opt(key))
            }
        }
        is JSONArray -> List(value.length()) { index -> unwrapJsonValue(value.opt(index)) }
        // JSON null arrives as the JSONObject.NULL sentinel rather than Kotlin null, so it is
        // matched here to yield a real null.
        JSONObject.NULL -> null
        else -> value
    }

    /** 读取 performanceMode 的 Map 值，键统一转为字符串 */
    fun parsePerformanceModeMap(map: Map<String, ThingPropertyState>): Map<String, Any?>? =
        (map["performanceMode"]?.value as? Map<*, *>)?.entries?.associate { (key, value) -> key.toString() to value }

    // ==================== 核心解析方法 ====================

    /**
     * 将 [ThingPropertyState] 物模型 Map 解析为强类型 [PowerBankDataBaseState]
     *
     * @param map SDK 推送的设备物模型快照（属性 id → [ThingPropertyState]）
     * @return 解析得到的 [PowerBankDataBaseState]
     */
    fun parseDeviceState(map: Map<String, ThingPropertyState>): PowerBankDataBaseState {
        // Each field is read independently, so one malformed property leaves only its own field
        // null or empty.
        return PowerBankDataBaseState(
            // 基础状态
            soc = parseNumberField("soc", map)?.toFloat(),
            chargeStateValue = parseNumberField("chargeState", map)?.toByte(),
            chargeStateEnum = map["chargeState"]?.enumName,
            chargeDischargeStatus = parseNumberField("chargeDischargeStatus", map)?.toByte(),
            estimatedFullTimeMinutes = parseNumberField("estimatedFullTime", map)?.toInt(),
            estimatedRemainingTimeMinutes = parseNumberField("estimatedRemainingTime", map)?.toInt(),
            temperatureCelsius = parseNumberField("temperature", map)?.toInt(),
            operatingModeEnum = map["operatingMode"]?.enumName,

            // 功率与端口
            totalInputPower = parseDoubleField("totalInputPower", map),
            totalOutputPower = parseDoubleField("totalOutputPower", map),
            usbPorts = run {
                // The port list may come as a decoded list or as a JSON array string.
                val raw = map["usbPortStatus"]?.value
                // Any other type, including a missing key, yields no ports.
                val rawList = when (raw) {
                    is List<*> -> raw
                    is String -> parseJsonArray(raw)
                    else -> emptyList<Any?>()
                }
                // Items that are not maps are dropped, and so are items without a numeric portId.
                rawList.mapNotNull { item ->
                    val itemMap = item as? Map<String, Any?> ?: return@mapNotNull null
                    // portState may be a number, a numeric string, or a map that carries name,
                    // label and value.
                    val portStateValue = itemMap["portState"]
                    val portStateMap = portStateValue as? Map<String, Any?>
                    // A string "name" inside the map takes precedence. Otherwise a numeric code is
                    // taken from the raw number, a numeric string or the map's "value", then
                    // named. For example, "2" gives "input", while 7 or "x" gives null.
                    val portStateName = (portStateMap?.get("name") as? String) ?: when (val portState = when {
                        portStateValue is Number -> portStateValue.toInt()
                        portStateValue is String -> portStateValue.toIntOrNull()
                        portStateMap != null -> when (val value = portStateMap["value"]) {
                            is Number -> value.toInt()
                            is String -> value.toIntOrNull()
                            else -> null
                        }
                        else -> null
                    }) {
                        0 -> "idle"
                        1 -> "output"
                        2 -> "input"
                        3 -> "error"
                        else -> null
                    }
                    PowerBankUsbPortState(
                        portId = (itemMap["portId"] as? Number)?.toInt() ?: return@mapNotNull null,
                        portStateName = portStateName,
                        portStateLabel = portStateMap?.get("label") as? String,
                        portPower = (itemMap["portPower"] as? Number)?.toDouble(),
                        voltage = (itemMap["voltage"] as? Number)?.toInt(),
                        current = (itemMap["current"] as? Number)?.toInt(),
                        chargeProto = (itemMap["chargeProto"] as? Number)?.toInt()
                    )
                }
            },

            // 系统异常
            systemExceptionBits = parseIntList("systemException", map),
            systemExceptionFlags = (map["systemException"]?.bitmapFlags ?: emptyList()).mapNotNull { flag ->
                when (flag) {
                    is BitmapFlag -> flag
                    is com.dratanex.protocol.dynamic.BitmapFlag ->
                        BitmapFlag(flag.bit, flag.name, flag.label, flag.level)
                    // The map form of a flag (keys bit/name/label/level, as the RN bridge writes it).
                    is Map<*, *> -> (flag["bit"] as? Number)?.let {
                        // A map flag without a numeric bit is dropped. A missing name, label or
                        // level becomes an empty string.
                        BitmapFlag(it.toInt(), flag["name"] as? String ?: "", flag["label"] as? String ?: "", flag["level"] as? String ?: "")
                    }
                    else -> null
                }
            },

            // 健康数据
            cellHealth = parseNumberField("cellHealth", map)?.toInt(),
            cellVoltages = parseIntList("cellVoltages", map),
            cellCycleCount = parseNumberField("cellCycleCount", map)?.toInt(),
            totalDischargeCapacity = parseNumberField("totalDischargeCapacity", map)?.toLong(),
            totalDischargeTime = parseNumberField("totalDischargeTime", map)?.toInt(),

            // 固件信息
            firmwareVersionDisplay = map["firmwareVersion"]?.display,
            serialNumber = parseStringField("serialNumber", map),
            deviceSerialNumber = parseStringField("deviceSerialNumber", map),
            productionTestData = map["productionTestData"]?.value.let { it as? ByteArray ?: (it as? String)?.hexToByteArray() }?.toList(),

            // 电池信息
            batteryManufacturer = parseStringField("batteryVendor", map),
            batteryModel = parseStringField("cell1Code", map),
            batteryProductionDate = parseNumberField("productionDate", map)?.toLong(),
            batterySeriesCount = parseNumberField("batterySeriesCount", map)?.toInt(),

            // 硬件参数
            ratedPower = parseNumberField("ratedPower", map)?.toInt(),
            ratedPowerDecimal = parseNumberField("ratedPowerDecimal", map)?.toInt(),
            maxChargePower = parseNumberField("maxChargePower", map)?.toInt(),
            maxChargePowerDecimal = parseNumberField("maxChargePowerDecimal", map)?.toInt(),
            maxDischargePower = parseNumberField("maxDischargePower", map)?.toInt(),
            maxDischargePowerDecimal = parseNumberField("maxDischargePowerDecimal", map)?.toInt(),

            // 屏幕参数
            lcdWidth = parseNumberField("lcdWidth", map)?.toInt(),
            lcdHeight = parseNumberField("lcdHeight", map)?.toInt(),
            lcdColorDepth = parseNumberField("lcdColorDepth", map)?.toInt(),
            supportedImageFormats = run {
                // supportedImageFormats accepts a ready bitmask number or a list of bit indices.
                // For example, "[0,1]" is parsed to [0, 1] and gives mask 3.
                val raw = map["supportedImageFormats"]?.value
                // A numeric value is narrowed with toByte directly, not treated as a bit index.
                when (raw) {
                    is Number -> raw.toByte()
                    is List<*> -> indicesToBitmask(raw)
                    is String -> indicesToBitmask(parseJsonArray(raw))
                    else -> null
                }
            },

            // 设备配置
            performanceMode = run {
                // The Number form carries the mode id alone. The Map form also feeds priorityPort
                // and customPortPowers below, which read the same map again through
                // parsePerformanceModeMap.
                val raw = map["performanceMode"]?.value
                // A map without a numeric performanceModeId gives null.
                when (raw) {
                    is Number -> raw.toByte()
                    is Map<*, *> -> (raw as Map<String, Any?>)["performanceModeId"]?.let { (it as? Number)?.toByte() }
                    else -> null
                }
            },
            priorityPort = (parsePerformanceModeMap(map)?.get("priorityPort") as? Number)?.toInt(),
            customPortPowers = parsePerformanceModeMap(map)?.get("customPortPowers")
                ?.let { it as? List<*> }?.mapNotNull { (it as? Number)?.toInt() } ?: emptyList(),
            lowCurrentMode = parseNumberField("lowCurrentMode", map)?.toByte(),
            screenOrientation = parseNumberField("screenOrientation", map)?.toByte(),
            systemLanguage = parseNumberField("systemLanguage", map)?.toByte(),
            textColor = parseNumberField("textColor", map)?.toByte(),

            // 异常历史与汇总
            historyRecords = ((map["historyList"]?.value as? List<*>) ?: emptyList<Any?>()).mapNotNull { item ->
                val itemMap = item as? Map<*, *> ?: return@mapNotNull null
                // timestamp and bitIndex are both required, or the record is skipped, while a
                // missing or non-numeric value defaults to 0.
                PowerBankExceptionRecordState(
                    (itemMap["timestamp"] as? Number)?.toLong() ?: return@mapNotNull null,
                    (itemMap["bitIndex"] as? Number)?.toInt() ?: return@mapNotNull null,
                    (itemMap["value"] as? Number)?.toInt() ?: 0
                )
            },
            summaryItems = ((map["summaryList"]?.value as? List<*>) ?: emptyList<Any?>()).mapNotNull { item ->
                (item as? Map<*, *>)?.entries?.associate { (key, value) -> key.toString() to value }
            },

            // 元数据
            hasData = map.isNotEmpty()
        )
    }
}
