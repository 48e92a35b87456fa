package kf

import app.storage.StorageFactory
import com.dratanex.storage.internal.MmkvStorageProvider

/**
 * Holds the one StorageFactory of the app, created on first use; StorageInitializer initializes it
 * at start-up and every store is created through it.
 */
object StorageModule {
    val lazyStorageFactory: Lazy<StorageFactory> = lazy { MmkvStorageProvider() }
}
