/*
 * Turns parsed command results into React Native bridge maps for the JS side. toWritableMap copies
 * cmd, cmdName, success, fieldList, a data map built field by field by fieldValueToMap, and a
 * _meta block. toNotifyWritableMap adds event and priority on top of that map. Values of unknown
 * runtime type go through putAnyValue and pushAnyValue, which recurse into nested maps and lists.
 * toErrorMap builds the same top-level keys with success false, an empty fieldList and data, and
 * an _error object, so JS can read failures and successes with one layout. No state is shared, and
 * each call builds fresh maps.
 */
package com.dratanex.rnmodule.data

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.dratanex.care.domain.model.BitmapFlag
import com.dratanex.care.domain.model.CommandResult
import com.dratanex.care.domain.model.FieldValue

import logging.AppLogger

/**
 * CommandResult → WritableMap 转换器
 * 将 CommandResult 递归转换为 RN Bridge 的 WritableMap
 */
object CommandResultConverter {

    private const val TAG = "CmdResultConverter"

    /** 错误码常量 */
    const val ERROR_DISCONNECTED = "DISCONNECTED"
    const val ERROR_SCHEMA_NOT_FOUND = "SCHEMA_NOT_FOUND"
    const val ERROR_DEVICE_ALERT = "DEVICE_ALERT"
    const val ERROR_TIMEOUT = "TIMEOUT"
    const val ERROR_PARSE_ERROR = "PARSE_ERROR"
    const val ERROR_PARAM_ERROR = "PARAM_ERROR"

    /**
     * 构建错误返回 Map
     *
     * @param cmd 命令帧（可为空字符串）
     * @param cmdName 命令名称
     * @param errorCode 错误码
     * @param message 错误消息
     */
    fun toErrorMap(cmdName: String, errorCode: String, message: String, cmd: String = ""): WritableMap {
        val map = Arguments.createMap()
        // cmd defaults to an empty string, so the cmd key is present even when no frame is known.
        map.putString("cmd", cmd)
        map.putString("cmdName", cmdName)
        map.putBoolean("success", false)
        map.putArray("fieldList", Arguments.createArray())
        map.putMap("data", Arguments.createMap())

        val errorMap = Arguments.createMap()
        errorMap.putString("code", errorCode)
        errorMap.putString("message", message)
        map.putMap("_error", errorMap)

        // _meta gets an empty schema version and a parse time of 0.0, since no parse took place
        // for an error.
        val metaMap = Arguments.createMap()
        metaMap.putString("schemaVersion", "")
        metaMap.putDouble("parseTime", 0.0)
        map.putMap("_meta", metaMap)

        return map
    }

    /**
     * 将通知类 CommandResult 包装为通知格式
     * 添加 event="notify" 和 priority 标识
     */
    fun toNotifyWritableMap(result: CommandResult, eventName: String, priority: String = "normal"): WritableMap {
        // Builds the full result map first and then adds the two extra keys. priority is "normal"
        // when the caller omits it.
        val map = toWritableMap(result)
        map.putString("event", "notify")
        map.putString("priority", priority)
        return map
    }

    /**
     * 将 [CommandResult] 转换为 WritableMap
     *
     * ```
     * {
     *   "cmd": "0x0132",
     *   "cmdName": "result",
     *   "success": true,
     *   "fieldList": ["battery", "ancMode"],
     *   "data": {
     *     "battery": { "value": 39, "display": "39%", "label": "电量", "unit": "%", "type": "number" },
     *     "ancMode": { "value": 0, "display": "通透", "label": "降噪模式", "type": "enum", "enumName": "ancMode" }
     *   },
     *   "_meta": { "schemaVersion": "1.0.0", "parseTime": 0.03 }
     * }
     * ```
     */
    fun toWritableMap(result: CommandResult): WritableMap {
        val map = Arguments.createMap()
        map.putString("cmd", result.cmd)
        map.putString("cmdName", result.cmdName)
        map.putBoolean("success", result.success)

        // fieldList
        val fieldList = Arguments.createArray()
        // Copied in the same order as result.fieldList, with any duplicates kept.
        for (key in result.fieldList) {
            fieldList.pushString(key)
        }
        map.putArray("fieldList", fieldList)

        // data
        val dataMap = Arguments.createMap()
        for ((key, fieldValue) in result.data) {
            // A field that fails to convert is logged and left out of data, so one bad field does
            // not lose the others. Its name stays in fieldList if it is listed there.
            try {
                dataMap.putMap(key, fieldValueToMap(fieldValue))
            } catch (e: Exception) {
                AppLogger.e(TAG, "toWritableMap: 转换字段 $key 失败: ${e.message}", null)
            }
        }
        map.putMap("data", dataMap)

        // _meta
        val metaMap = Arguments.createMap()
        metaMap.putString("schemaVersion", result.meta.schemaVersion)
        metaMap.putDouble("parseTime", result.meta.parseTime.toDouble())
        map.putMap("_meta", metaMap)

        return map
    }

    /**
     * 将 [FieldValue] 转换为 WritableMap
     */
    private fun fieldValueToMap(fv: FieldValue): WritableMap {
        val map = Arguments.createMap()

        // value — 放入原始类型
        putAnyValue(map, "value", fv.value)

        // display
        map.putString("display", fv.display)

        // label
        map.putString("label", fv.label)

        // type
        map.putString("type", fv.type)

        // tlvType — TLV 原始类型标签
        map.putString("tlvType", fv.tlvType)

        // unit
        if (fv.unit != null) {
            // unit, enumName, bitmapFlags and components are written only when non-null, so JS
            // must allow for these keys being absent.
            map.putString("unit", fv.unit)
        }

        // enumName
        if (fv.enumName != null) {
            map.putString("enumName", fv.enumName)
        }

        // bitmapFlags
        if (fv.bitmapFlags != null) {
            val flagsArray = Arguments.createArray()
            for (flag in fv.bitmapFlags) {
                // Each flag becomes its own map with bit, name, label and level, in the same order
                // as the list.
                flagsArray.pushMap(bitmapFlagToMap(flag))
            }
            map.putArray("bitmapFlags", flagsArray)
        }

        // components（递归）
        if (fv.components != null) {
            val compMap = Arguments.createMap()
            for ((ck, cv) in fv.components) {
                // Component values go through putAnyValue, so a nested map or list inside a
                // component is converted recursively.
                putAnyValue(compMap, ck, cv)
            }
            map.putMap("components", compMap)
        }

        return map
    }

    /**
     * 将 [BitmapFlag] 转换为 WritableMap
     */
    private fun bitmapFlagToMap(flag: BitmapFlag): WritableMap {
        val map = Arguments.createMap()
        map.putInt("bit", flag.bit)
        map.putString("name", flag.name)
        map.putString("label", flag.label)
        map.putString("level", flag.level)
        return map
    }

    /**
     * 将 Any? 值写入 WritableMap（根据运行时类型选择 putString/putInt/putDouble/putBoolean）
     */
    private fun putAnyValue(map: WritableMap, key: String, value: Any?) {
        when (value) {
            // Order matters here. Int, Long, Float and Double are tested before the generic Number
            // branch, so an Int stays an int while a Long becomes a double, e.g. 5000000000L is
            // sent as 5000000000.0. A Short or Byte falls through to Number and is also sent as a
            // double.
            null -> map.putNull(key)
            is Boolean -> map.putBoolean(key, value)
            is Int -> map.putInt(key, value)
            is Long -> map.putDouble(key, value.toDouble())
            is Float -> map.putDouble(key, value.toDouble())
            is Double -> map.putDouble(key, value)
            is String -> map.putString(key, value)
            is Map<*, *> -> {
                // 嵌套 Map — 递归写入
                val nested = Arguments.createMap()
                for ((nk, nv) in value) {
                    // Entries with non-String keys are skipped, since WritableMap takes only
                    // String keys. For example, mapOf(1 to "a") is written as an empty nested map.
                    if (nk is String) {
                        putAnyValue(nested, nk, nv)
                    }
                }
                map.putMap(key, nested)
            }
            is List<*> -> {
                // 嵌套 List — 递归写入为 WritableArray
                val arr = listToWritableArray(value)
                map.putArray(key, arr)
            }
            is Number -> map.putDouble(key, value.toDouble())
            else -> map.putString(key, value.toString())
        }
    }

    /**
     * 将 List 递归转换为 WritableArray
     */
    private fun listToWritableArray(list: List<*>): WritableArray {
        // This function, pushAnyValue and putAnyValue call one another for nested data, so the
        // recursion depth follows how deeply the data is nested.
        val arr = Arguments.createArray()
        for (item in list) {
            pushAnyValue(arr, item)
        }
        return arr
    }

    /**
     * 将 Any? 值写入 WritableArray（根据运行时类型选择 pushString/pushInt/pushDouble/pushBoolean）
     */
    private fun pushAnyValue(arr: WritableArray, value: Any?) {
        // Uses the same type order and conversions as putAnyValue. A null becomes a null slot, so
        // list positions are kept.
        when (value) {
            null -> arr.pushNull()
            is Boolean -> arr.pushBoolean(value)
            is Int -> arr.pushInt(value)
            is Long -> arr.pushDouble(value.toDouble())
            is Float -> arr.pushDouble(value.toDouble())
            is Double -> arr.pushDouble(value)
            is String -> arr.pushString(value)
            is Map<*, *> -> {
                val nested = Arguments.createMap()
                for ((nk, nv) in value) {
                    // Non-String keys are skipped here as well.
                    if (nk is String) putAnyValue(nested, nk, nv)
                }
                arr.pushMap(nested)
            }
            is List<*> -> {
                val nested = listToWritableArray(value)
                arr.pushArray(nested)
            }
            is Number -> arr.pushDouble(value.toDouble())
            else -> arr.pushString(value.toString())
        }
    }
}
