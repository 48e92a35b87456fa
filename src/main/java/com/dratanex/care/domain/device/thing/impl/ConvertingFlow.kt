package com.dratanex.care.domain.device.thing.impl

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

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
