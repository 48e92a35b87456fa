/*
 * Sets up the app database during startup. It runs on the main thread, makes the main thread wait,
 * and is ordered after StorageInitializer. The stored user and country ids are read from the
 * key-value store, and each falls back to an empty string when unset. The application context and
 * those ids are then passed to AppDatabase.
 */
package com.dratanex.care.repo.startup

import android.app.Application
import android.content.Context
import com.rousetime.android_startup.AndroidStartup
import com.rousetime.android_startup.Startup
import com.dratanex.db.instance.AppDatabase
import com.dratanex.storage.internal.DefaultKeyValueStore
import policy.PolicyStoreConfig
import app.storage.KeyValueStore
import app.userdata.CountryIdKey
import app.userdata.UserIdKey

class DatabaseInitializer : AndroidStartup<Unit>() {
    override fun callCreateOnMainThread(): Boolean = true
    override fun waitOnMainThread(): Boolean = true
    override fun create(context: Context) {
        initDatabase(context)
    }

    /**
     * This dependency ensures storage setup runs before the key-value reads in initDatabase.
     */
    override fun dependencies(): List<Class<out Startup<*>>> {
        return listOf(StorageInitializer::class.java)
    }

    fun initDatabase(context: Context) {
        val appContext = context.applicationContext as Application
        val storage: KeyValueStore = KeyValueStore.of(PolicyStoreConfig.Default)
        // The cast throws ClassCastException if KeyValueStore.of returns any other implementation.
        val mmkvStorage = storage as DefaultKeyValueStore
        val userId = mmkvStorage.getValue(UserIdKey, "")
        val countryId = mmkvStorage.getValue(CountryIdKey.COUNTRY_ID, "")
        AppDatabase.application = appContext
        AppDatabase.setEnvironment(countryId, userId)
    }
}
