/*
 * Builds MMKV-backed stores, one per policy ID. MMKV must be set up through initialize with a
 * Context before any store is created.
 */
package com.dratanex.storage.internal

import android.content.Context
import com.tencent.mmkv.MMKV
import policy.PolicyStoreConfig
import app.storage.StorageFactory

class MmkvStorageProvider : StorageFactory {
    override fun createStorage(id: PolicyStoreConfig): DefaultKeyValueStore {
        return DefaultKeyValueStore(MMKV.mmkvWithID(id.policyId))
    }

    override fun initialize(context: Context) {
        MMKV.initialize(context)
    }
}
