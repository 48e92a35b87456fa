package com.dratanex.care.domain.device.thing.impl

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import com.google.gson.reflect.TypeToken
import json.types.GsonProvider
import logutil.ErrorLog

// Converts each raw property value to a Long, or null when it is missing or cannot be converted.
internal class ConvertingFlow(
    private val upstream: Flow<Any?>,
) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        // Each collect wraps the collector, so every upstream value is converted before downstream
        // sees it.
        upstream.collect(ConvertingCollector(collector))
    }

    private class ConvertingCollector(
        private val downstream: FlowCollector<Long?>
    ) : FlowCollector<Any?> {
        override suspend fun emit(value: Any?) {
            // Null stays null without calling convertValue.
            val res = value?.convertValue<Long>()
            downstream.emit(res)
        }
    }
}

/**
 * A raw property value as T: the value itself when it is one, else Gson reads its text as T (the
 * conversion ThingFlowTransform's collector makes); null, logged, when that fails.
 */
internal inline fun <reified T> Any.convertValue(): T? = this as? T ?: try {
    GsonProvider.gson.fromJson<T>(toString(), object : TypeToken<T>() {}.type)
} catch (e: Exception) {
    ErrorLog.error("convertValue error: ", e.message, "ConvertValue", null)
    null
}
