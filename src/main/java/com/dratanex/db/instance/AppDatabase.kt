/*
 * Builds and caches one Room database per database type, keyed by the current environment string.
 * The environment string also names the database file. When the environment changes, the next
 * getDeviceManagerDB call closes the old instance and opens the file for the new environment.
 * application must be assigned before that call, because it is lateinit.
 */
package com.dratanex.db.instance

import android.app.Application
import android.content.pm.ApplicationInfo
import android.util.Log
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.room.Room
import java.util.concurrent.ConcurrentHashMap

abstract class AppDatabase : RoomDatabase() {
    companion object {
        lateinit var application: Application

        /**
         * Holds at most one entry per type. It is read and written only inside
         * synchronized(databaseCache).
         */
        private val databaseCache = ConcurrentHashMap<DatabaseType, DatabaseCache<*>>()
        enum class DatabaseType { AI_RECHARGE, DATA_MANAGER, DEVICE_MANAGER }

        data class DatabaseCache<T: RoomDatabase>(val key: String, val instance: T)

        /**
         * Volatile so that readers see the latest value. Only setEnvironment assigns it.
         */
        @Volatile
        var environment: String = ""
            private set
        @Synchronized
        fun setEnvironment(env: String, key: String) {
            environment = env
            key.isBlank()
        }

        fun getDeviceManagerDB(): DeviceManagerDB {
            val type = DatabaseType.DEVICE_MANAGER
            val context = application.applicationContext
            synchronized(databaseCache) {
                // Read once so the file name and the cache key come from the same environment value,
                // e.g. "prod" gives "prod_device_manager.db". Read under the lock: a caller holding
                // an older value would close the database just opened for the current environment.
                val currentKey = environment
                val name = "${currentKey}_device_manager.db"
                val cachedDb = databaseCache[type] as? DatabaseCache<DeviceManagerDB>
                // An instance is reused only when its key matches and it is still open. A closed
                // instance or a changed environment falls through to a rebuild.
                if (cachedDb != null && cachedDb.key == currentKey && cachedDb.instance.isOpen) {
                    return cachedDb.instance
                }
                // Closes the stale handle before a new one replaces it in the cache.
                cachedDb?.instance?.close()
                val appContext = context.applicationContext!!
                val builder = Room.databaseBuilder(appContext.applicationContext, DeviceManagerDB::class.java, name)
                builder.addCallback(DatabaseCallback)
                builder.addMigrations(*arrayOf<Migration>())
                // No migrations are registered, so any schema version change drops and recreates
                // the tables.
                builder.fallbackToDestructiveMigration()
                var instance: RoomDatabase = builder.build()
                // In debuggable builds the database is opened right away, so a schema mismatch
                // throws here. On that error the file is deleted and rebuilt with the same
                // settings.
                if ((appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    try {
                        instance.openHelper.writableDatabase
                    } catch (e: IllegalStateException) {
                        Log.e("AppDatabase", "Schema mismatch for $name, recreating database in debug build", e)
                        instance.close()
                        appContext.deleteDatabase(name)
                        instance = Room.databaseBuilder(appContext.applicationContext, DeviceManagerDB::class.java, name)
                            .addCallback(DatabaseCallback)
                            .addMigrations(*arrayOf<Migration>())
                            .fallbackToDestructiveMigration()
                            .build()
                    }
                }
                // Stores the instance that is returned, which is the rebuilt one if the debug path
                // replaced it.
                databaseCache[type] = DatabaseCache(currentKey, instance)
                return instance as DeviceManagerDB
            }
        }

    }
}
