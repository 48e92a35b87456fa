/*
 * Narrows a stream of store change events to one MMKV instance and one key, forwarding matching
 * events unchanged.
 */
package com.dratanex.storage.internal

import com.dratanex.storage.internal.StorageChangeNotifier.StorageChange
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class StorageChangeFilter(
    private val source: Flow<StorageChange>,
    private val mmapId: String,
    private val key: String
) : Flow<StorageChange> {
    override suspend fun collect(collector: FlowCollector<StorageChange>) {
        // Filtering runs inside the collector's own coroutine with no buffering here, so a slow
        // collector slows upstream delivery.
        source.collect { change ->
            // A change without a key applies to every key of the store
            if (change.mmapId == mmapId && (change.key == null || change.key == key)) {
                collector.emit(change)
            }
        }
    }
}
