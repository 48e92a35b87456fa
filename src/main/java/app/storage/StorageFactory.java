/*
 * Builds DefaultKeyValueStore instances from a PolicyStoreConfig and takes an Android Context
 * through initialize.
 */
package app.storage;

import android.content.Context;

import com.dratanex.storage.internal.DefaultKeyValueStore;

import policy.PolicyStoreConfig;

public interface StorageFactory {
    void initialize(Context context);
    DefaultKeyValueStore createStorage(PolicyStoreConfig policy);
}
