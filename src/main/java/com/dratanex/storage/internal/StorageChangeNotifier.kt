/*
 * Holds one process-wide stream of change events that stores publish and observers filter.
 */
package com.dratanex.storage.internal

import kotlinx.coroutines.flow.MutableSharedFlow

internal object StorageChangeNotifier {
    val changes = MutableSharedFlow<StorageChange>(extraBufferCapacity = 64)

    data class StorageChange(val mmapId: String, val key: String?)
}
