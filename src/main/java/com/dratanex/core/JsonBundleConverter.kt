package com.dratanex.core

import android.os.Bundle
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** JSON → [Bundle] helper for `initialProps` built from `JsonObject`. */
/** 将 `JsonObject` 形式的 `initialProps` 转为 Android [Bundle]。 */
object JsonBundleConverter {

    /** Converts a root-level [JsonObject] into a new [Bundle]. | 将根级 JSON 对象转为新的 [Bundle]。 */
    fun convertJsonObject(obj: JsonObject): Bundle {
        val bundle = Bundle()
        // Entries are copied in entrySet order; nested objects become nested Bundles, recursively.
        obj.entrySet().forEach { (key, value) ->
            when {
                // A JSON null keeps its key and is stored as a null String entry.
                value.isJsonNull -> bundle.putString(key, null)
                value.isJsonObject -> bundle.putBundle(key, convertJsonObject(value.asJsonObject))
                // Arrays are stored as the ArrayList from convertJsonArray, via putSerializable.
                value.isJsonArray -> bundle.putSerializable(key, convertJsonArray(value.asJsonArray))
                value.isJsonPrimitive -> {
                    val primitive = value.asJsonPrimitive
                    when {
                        primitive.isBoolean -> bundle.putBoolean(key, primitive.asBoolean)
                        primitive.isString -> bundle.putString(key, primitive.asString)
                        primitive.isNumber -> {
                            // Numbers that parse as Int become Int; all others become Double.
                            // 能解析为 Int 的数字用 Int，否则用 Double。
                            val raw = primitive.asString
                            // Example: "3" gives Int 3, while "3.5", "1e2" (100.0) and
                            // "3000000000", which exceeds Int, give Double.
                            raw.toIntOrNull()?.let { bundle.putInt(key, it) }
                                ?: bundle.putDouble(key, raw.toDouble())
                        }
                        else -> error("Unsupported JSON primitive for key=$key")
                    }
                }
                else -> error("Unsupported JSON value for key=$key")
            }
        }
        return bundle
    }

    /** Converts a [JsonArray] into a new [ArrayList]. | 将 JSON 数组转为新的 [ArrayList]。 */
    fun convertJsonArray(array: JsonArray): ArrayList<Any?> {
        val values = ArrayList<Any?>(array.size())
        array.forEach { element ->
            values.add(
                when {
                    // A JSON null stays a null element, so positions match the source array.
                    element.isJsonNull -> null
                    element.isJsonObject -> convertJsonObject(element.asJsonObject)
                    element.isJsonArray -> convertJsonArray(element.asJsonArray)
                    element.isJsonPrimitive -> {
                        val primitive = element.asJsonPrimitive
                        when {
                            primitive.isBoolean -> primitive.asBoolean
                            primitive.isString -> primitive.asString
                            // Same number rule as convertJsonObject: Int when the text parses as
                            // Int, otherwise Double.
                            primitive.isNumber -> primitive.asString.toIntOrNull() ?: primitive.asString.toDouble()
                            else -> error("Unsupported JSON primitive")
                        }
                    }
                    else -> error("Unsupported JSON array value")
                },
            )
        }
        return ArrayList(values)
    }
}
