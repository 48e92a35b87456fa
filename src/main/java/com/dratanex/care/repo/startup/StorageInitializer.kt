/*
 * Initializes the storage factory from StorageModule off the main thread, without making the main
 * thread wait. It declares no named dependencies and is listed as a dependency of
 * DatabaseInitializer, so it runs before that initializer.
 */
package com.dratanex.care.repo.startup

import android.content.Context
import com.rousetime.android_startup.AndroidStartup
import kf.StorageModule
import app.storage.StorageFactory

class StorageInitializer : AndroidStartup<Unit>() {
    override fun callCreateOnMainThread(): Boolean = false
    override fun waitOnMainThread(): Boolean = false
    override fun create(context: Context) {
        initStorage(context)
    }

    override fun dependenciesByName(): List<String>? {
        return null
    }

    fun initStorage(context: Context) {
        val factory = StorageModule.lazyStorageFactory.value
        factory.initialize(context)
    }
}
