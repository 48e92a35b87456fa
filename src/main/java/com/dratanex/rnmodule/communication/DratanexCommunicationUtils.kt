/*
 * Converts Kotlin maps and lists into the WritableMap and WritableArray values React Native sends
 * to JS, going down through nested maps, iterables and arrays. mapToWritableMap and
 * listToWritableArray call each other once for each nested level. Values of any other type are
 * sent as their toString text.
 */
package com.dratanex.rnmodule.communication

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap

/** Converts Kotlin values into the maps and arrays React Native sends to JS. */
object DratanexCommunicationUtils {

    /** Map to WritableMap, nested maps and lists included; null gives null. */
    @JvmStatic
    fun mapToWritableMap(map: Map<String, Any?>?): WritableMap? {
        if (map == null) return null
        val out = Arguments.createMap()
        for ((key, value) in map) {
            // Int is matched before Number so it stays an integer; every other Number becomes a
            // double, so 3L is sent as 3.0. Keys of nested maps, whatever their type, become
            // strings through toString.
            when (value) {
                null -> out.putNull(key)
                is String -> out.putString(key, value)
                is Boolean -> out.putBoolean(key, value)
                is Int -> out.putInt(key, value)
                is Number -> out.putDouble(key, value.toDouble())
                is Map<*, *> -> out.putMap(key, mapToWritableMap(value.entries.associate { it.key.toString() to it.value }))
                is Iterable<*> -> out.putArray(key, listToWritableArray(value))
                is Array<*> -> out.putArray(key, listToWritableArray(value.asList()))
                else -> out.putString(key, value.toString())
            }
        }
        return out
    }

    private fun listToWritableArray(list: Iterable<*>): WritableArray {
        val out = Arguments.createArray()
        for (value in list) {
            when (value) {
                // The branches follow the same order as in mapToWritableMap, so a list element is
                // converted the same way a map value is.
                null -> out.pushNull()
                is String -> out.pushString(value)
                is Boolean -> out.pushBoolean(value)
                is Int -> out.pushInt(value)
                is Number -> out.pushDouble(value.toDouble())
                is Map<*, *> -> out.pushMap(mapToWritableMap(value.entries.associate { it.key.toString() to it.value }))
                is Iterable<*> -> out.pushArray(listToWritableArray(value))
                is Array<*> -> out.pushArray(listToWritableArray(value.asList()))
                else -> out.pushString(value.toString())
            }
        }
        return out
    }
}
