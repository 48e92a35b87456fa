package com.dratanex.storage.internal

import com.dratanex.storage.internal.StorageChangeNotifier.StorageChange
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ForwardingFlow(
    private val mode: Int,
    private val source: Any?
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // Mode 0 casts source unchecked, so a non-flow source fails when collected.
        when (mode) {
            // Mode 0 turns every change into a Unit tick; other modes emit the held value once
            0 -> (source as Flow<StorageChange>).collect { _ ->
                collector.emit(Unit)
            }
            else -> collector.emit(source)
        }
    }
}
