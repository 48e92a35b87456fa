package app.storage;

import android.content.Context;

import com.dratanex.storage.internal.MmkvKeyValueStore;

import app.userdata.PolicyStoreConfig;

public interface StorageFactory {
    void initialize(Context context);
    /**
     * Returns an MMKV-backed store built from the given policy config.
     */
    MmkvKeyValueStore createStorage(PolicyStoreConfig policy);
}
