package com.dratanex.care.domain.device.thing.impl

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Replaces missing values with 0.
internal class TransformingFlow(
    private val upstream: Flow<Long?>,
    private val prop: LongThingProperty,
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(TransformingCollector(collector, prop))
    }

    private class TransformingCollector(
        private val downstream: FlowCollector<Long>,
        prop: LongThingProperty
    ) : FlowCollector<Long?> {
        override suspend fun emit(value: Long?) {
            // Downstream never sees null, so a missing value and a real zero look the same to
            // collectors.
            val res = value ?: 0L
            downstream.emit(res)
        }
    }
}
