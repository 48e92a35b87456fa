/*
 * Turns React Native bridge ReadableMap and ReadableArray values into Kotlin maps and lists,
 * string-only maps, or org.json objects and arrays. Each public method walks the keys or indices
 * and hands every entry to a private getter that switches on ReadableType and recurses into nested
 * maps and arrays. The getters choose how null appears: it is dropped from Kotlin collections,
 * written as JSONObject.NULL in JSON, and written as "" in string maps. Numbers always come out as
 * Double. A null map gives null from toMap and toStringMap, and an empty result from the list and
 * JSON methods.
 */
package com.dratanex.rnmodule.utils

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import org.json.JSONArray
import org.json.JSONObject

/**
 * ReadableMap 与 Map/JSONObject 转换工具
 */
object ReadableMapConverter {
    /**
     * ReadableMap -> Map<String, Any>
     */
    fun toMap(readableMap: ReadableMap?): Map<String, Any>? {
        val map = readableMap ?: return null
        // LinkedHashMap keeps entries in the order the key iterator returns them.
        val out = LinkedHashMap<String, Any>()
        val it = map.keySetIterator()
        while (it.hasNextKey()) {
            val key = it.nextKey()
            val v = getValue(map, key)
            // Null values are skipped, so those keys are absent from the result rather than mapped
            // to null.
            if (v != null) out[key] = v
        }
        return out
    }

    /**
     * ReadableMap -> Map<String, String>
     */
    fun toStringMap(readableMap: ReadableMap?): Map<String, String>? {
        val map = readableMap ?: return null
        val out = LinkedHashMap<String, String>()
        val it = map.keySetIterator()
        while (it.hasNextKey()) {
            val key = it.nextKey()
            // Every key is kept, since getStringValue never returns null.
            out[key] = getStringValue(map, key)
        }
        return out
    }

    /**
     * ReadableArray -> List
     */
    fun toList(readableArray: ReadableArray?): List<Any> {
        if (readableArray == null) return emptyList()
        val list = mutableListOf<Any>()
        for (i in 0 until readableArray.size()) {
            // Null elements are skipped, so later items shift down: [1, null, 2] becomes [1.0,
            // 2.0].
            getArrayValue(readableArray, i)?.let { list.add(it) }
        }
        return list
    }

    /**
     * ReadableMap -> JSONObject
     */
    fun toJSONObject(readableMap: ReadableMap?): JSONObject {
        if (readableMap == null) return JSONObject()
        val json = JSONObject()
        val it = readableMap.keySetIterator()
        while (it.hasNextKey()) {
            val key = it.nextKey()
            val v = getJsonValue(readableMap, key)
            try {
                // A value that put rejects, such as a NaN number, is dropped, and its key is left
                // out.
                json.put(key, v)
            } catch (e: Exception) { /* ignore */ }
        }
        return json
    }

    /**
     * ReadableMap -> JSON String
     */
    fun toJsonString(readableMap: ReadableMap?): String = toJSONObject(readableMap).toString()

    /**
     * ReadableArray -> JSONArray
     */
    fun toJSONArray(readableArray: ReadableArray?): JSONArray {
        if (readableArray == null) return JSONArray()
        val arr = JSONArray()
        for (i in 0 until readableArray.size()) {
            // Unlike toList, null elements stay in place as JSONObject.NULL, so indices match the
            // source array.
            arr.put(getJsonArrayValue(readableArray, i))
        }
        return arr
    }

    private fun getValue(map: ReadableMap, key: String): Any? = when (map.getType(key)) {
        ReadableType.Null -> null
        ReadableType.Boolean -> map.getBoolean(key)
        // Every number becomes a Double, so an integer 5 from JavaScript comes back as 5.0.
        ReadableType.Number -> map.getDouble(key)
        ReadableType.String -> map.getString(key)
        ReadableType.Map -> toMap(map.getMap(key))
        ReadableType.Array -> toList(map.getArray(key))
    }

    private fun getStringValue(map: ReadableMap, key: String): String = when (map.getType(key)) {
        ReadableType.Null -> ""
        ReadableType.Boolean -> map.getBoolean(key).toString()
        ReadableType.Number -> {
            val d = map.getDouble(key)
            // Whole numbers print without a fraction: 3.0 gives "3", while 2.5 stays "2.5". For
            // 1e20, toLong clamps to Long.MAX_VALUE, the comparison fails, and the result is
            // "1.0E20".
            if (d == d.toLong().toDouble()) d.toLong().toString() else d.toString()
        }
        ReadableType.String -> map.getString(key) ?: ""
        // Nested maps and arrays are stored as their JSON text.
        ReadableType.Map -> toJsonString(map.getMap(key))
        ReadableType.Array -> toJSONArray(map.getArray(key)).toString()
    }

    private fun getJsonValue(map: ReadableMap, key: String): Any? = when (map.getType(key)) {
        // JSONObject.NULL keeps the key present with a JSON null, unlike getValue, which drops it.
        ReadableType.Null -> JSONObject.NULL
        ReadableType.Boolean -> map.getBoolean(key)
        ReadableType.Number -> map.getDouble(key)
        ReadableType.String -> map.getString(key)
        ReadableType.Map -> toJSONObject(map.getMap(key))
        ReadableType.Array -> toJSONArray(map.getArray(key))
    }

    private fun getArrayValue(array: ReadableArray, index: Int): Any? = when (array.getType(index)) {
        ReadableType.Null -> null
        ReadableType.Boolean -> array.getBoolean(index)
        ReadableType.Number -> array.getDouble(index)
        ReadableType.String -> array.getString(index)
        ReadableType.Map -> toMap(array.getMap(index))
        ReadableType.Array -> toList(array.getArray(index))
    }

    private fun getJsonArrayValue(array: ReadableArray, index: Int): Any? = when (array.getType(index)) {
        ReadableType.Null -> JSONObject.NULL
        ReadableType.Boolean -> array.getBoolean(index)
        ReadableType.Number -> array.getDouble(index)
        ReadableType.String -> array.getString(index)
        ReadableType.Map -> toJSONObject(array.getMap(index))
        ReadableType.Array -> toJSONArray(array.getArray(index))
    }
}
