/*
 * Wraps fastjson parsing, conversion and serialization in static helpers that accept null, and
 * adds a merge of two JSONObjects and a flattening of one into a string map. The parse and convert
 * helpers catch any exception, log it through IoTLogger (the parse helpers also log the raw input)
 * and return null. Callers must therefore treat null as either bad input or a failed conversion.
 * toJsonString does not catch, so its serialization errors reach the caller.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.serializer.SerializeConfig
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import java.lang.reflect.Type

object JsonUtils {
    @JvmStatic
    fun mergeJSONObject(obj1: JSONObject?, obj2: JSONObject?): JSONObject? {
        if (obj1 == null && obj2 == null) {
            return null
        }
        val newJsonObj = JSONObject()
        if (obj1 != null) {
            for ((key, value) in obj1) {
                newJsonObj[key] = value
            }
        }
        if (obj2 != null) {
            for ((key, value) in obj2) {
                newJsonObj[key] = value
            }
        }
        return newJsonObj
    }



    @JvmStatic
    fun parseArray(jsonData: String?): JSONArray? {
        return try {
            val jsonArray = JSON.parseArray(jsonData)
            jsonArray
        } catch (e: Exception) {
            IoTLogger.e("JsonUtils", "parseArray error: $jsonData", e)
            null
        }
    }


    @JvmStatic
    fun <T> parseArray(jsonData: String?, classType: Class<T>?): List<T>? {
        return try {
            val classList = JSON.parseArray(jsonData, classType)
            classList
        } catch (e: Exception) {
            IoTLogger.e("JsonUtils", "parseArray error:$jsonData", e)
            null
        }
    }

    @JvmStatic
    fun parseJson(jsonData: String?): JSONObject? {
        return try {
            val jsonObject = JSON.parseObject(jsonData)
            jsonObject
        } catch (e: Exception) {
            IoTLogger.e("JsonUtils", "parseJson error:$jsonData", e)
            null
        }
    }

    @JvmStatic
    fun <T> parseJson(jsonData: String?, classType: Type?): T? {
        return try {
            JSON.parseObject<T>(jsonData, classType)
        } catch (e: Exception) {
            IoTLogger.e("JsonUtils", "parseJson error $jsonData", e)
            null
        }
    }

    @JvmStatic
    fun toJSON(javaObject: Any?): Any? {
        return try {
            JSON.toJSON(javaObject)
        } catch (e: Exception) {
            IoTLogger.e("JsonUtils", "toJSON error", e)
            null
        }
    }

    @JvmStatic
    fun <T> toJavaObject(json: com.alibaba.fastjson.JSON?, classType: Class<T>?): T? {
        return try {
            com.alibaba.fastjson.JSON.toJavaObject(json, classType)
        } catch (e: Exception) {
            IoTLogger.e("JsonUtils", "toJSON error", e)
            null
        }
    }

    @JvmStatic
    fun toJsonString(param: Any?): String {
        if (param == null) {
            return ""
        }
        // SerializeConfig(true) selects fastjson's field-based serialization; a null param has
        // already returned an empty string above.
        val jsonString = JSON.toJSONString(
            param,
            SerializeConfig(true)
        )
        return jsonString
    }

    @JvmStatic
    fun toMap(json: JSONObject): Map<String, String?> {
        val map = mutableMapOf<String, String?>()
        json.keys.forEach {
            // getString gives null for a missing or null value, and that stays null; otherwise the
            // raw value's toString is stored. So {"a":1,"b":null} maps a to "1" and b to null, and
            // a nested object becomes its JSON text.
            map[it] = if (json.getString(it) == null) null else json[it].toString()
        }
        return map
    }
}
