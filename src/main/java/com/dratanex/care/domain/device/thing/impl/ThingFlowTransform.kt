/*
 * Wraps an upstream Flow and reshapes it in one of three ways, chosen by operation each time
 * collect runs. Each collect starts a new upstream collection, so nothing carries over between
 * collectors. Operation 0 sends every value through ConvertingCollector before it reaches the
 * caller's collector. Operation 1 skips the first value, and any other operation drops nulls. In
 * all three modes, values pass through in upstream order.
 */
package com.dratanex.care.domain.device.thing.impl

import logutil.ErrorLog
import com.google.gson.reflect.TypeToken
import com.dratanex.iot.connect.ui.user.toJsonString
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull
import json.types.GsonProvider

class ThingFlowTransform(val upstream: Flow<Any?>, val operation: Int) : Flow<Any?> {


    /**
     * Sits between upstream and the real collector and forwards exactly one value per upstream
     * emission, even when conversion fails, so downstream counts match upstream.
     */
    class ConvertingCollector(
        private val downstream: FlowCollector<Any?>
    ) : FlowCollector<Any?> {

        override suspend fun emit(value: Any?) {
            val convertedValue: Any? = value?.let {
                try {
                    // 1. 获取 KClass
                    val targetKClass: KClass<*> = String::class

                    // The target is fixed to String::class, so each non-null value is handled by
                    // the String branch.
                    when (targetKClass) {
                        // 2. 简单类型/包装类型转换
                        Unit::class -> Unit // Unit 都是 Unit 实例
                        // Examples: "abc" passes unchanged, an Int 5 becomes "5" through toString,
                        // and a List or Map is serialized by toJsonString.
                        String::class -> when (it) {
                            is String -> it
                            is List<*>, is Map<*, *> -> it.toJsonString()
                            else -> it.toString()
                        }

                        Int::class -> when (it) {
                            is Int -> it
                            is Number -> it.toInt()
                            is String -> it.toIntOrNull()
                            else -> null
                        }

                        Boolean::class -> when (it) {
                            is Boolean -> it
                            is String -> it.toBoolean()
                            is Number -> it.toInt() != 0
                            else -> null
                        }

                        Double::class -> when (it) {
                            is Double -> it
                            is Number -> it.toDouble()
                            is String -> it.toDoubleOrNull()
                            else -> null
                        }

                        Float::class -> when (it) {
                            is Float -> it
                            is Number -> it.toFloat()
                            is String -> it.toFloatOrNull()
                            else -> null
                        }

                        // 3. Any 类型直接返回
                        Any::class -> it

                        // 4. 對於其他類型 (List, Map, 自定義 data class)，使用 Gson
                        else -> {

                            val json = it.toString()
                            GsonProvider.gson.fromJson(json, object : TypeToken<String>() {}.type)
                        }
                    }

                } catch (e: Exception) {
                    // 處理解析錯誤
                    ErrorLog.error("convertValue error: ", e.message, "ConvertValue", null)
                    // A thrown exception is logged and replaced with null, so one bad value does
                    // not end the flow.
                    null
                }
            }
            // A null input skips the let block and is forwarded as null.
            downstream.emit(convertedValue)
        }
    }


    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // Mode 0 converts each value. Mode 1 drops the first value of each collection (drop counts
        // from zero on every collect). Any other mode drops nulls.
        when (operation) {
            0 -> {
                upstream.collect(ConvertingCollector(collector))
            }

            1 -> {
                upstream.drop(1).collect(collector)
            }

            else -> {
                upstream.filterNotNull().collect(collector)
            }
        }
    }
}
