/*
 * Wraps one named SharedPreferences file in typed getters and setters. init must run first with an
 * Application; until then every write does nothing and every getter but getStringSet returns the
 * caller's default. Each put, remove and clear opens its own editor and finishes with apply, so
 * several keys can't be written as one batch.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

open class SharedPreferenceImpl(private val spFile: String) {

    /**
     * Stays null until init, and every accessor reaches it through a safe call.
     */
    private var preferences: SharedPreferences? = null

    fun init(context: Application) {
        // Only the first init binds the file; a later call, even with another Application, changes
        // nothing.
        if (null == preferences) {
            preferences = context.getSharedPreferences(spFile, Context.MODE_PRIVATE)
        }
    }

    fun putInt(key: String, value: Int) {
        preferences?.edit()?.apply {
            putInt(key, value)
            // apply instead of commit: the method returns without waiting for the disk write and
            // reports no failure.
            apply()
        }
    }

    fun getInt(key: String, defaultValue: Int): Int {
        // The elvis fallback only covers the case before init; once bound, the platform itself
        // returns defaultValue for a missing key.
        return preferences?.getInt(key, defaultValue) ?: defaultValue
    }

    fun putLong(key: String, value: Long) {
        preferences?.edit()?.apply {
            putLong(key, value)
            apply()
        }
    }

    fun getLong(key: String, defaultValue: Long): Long {
        return preferences?.getLong(key, defaultValue) ?: defaultValue
    }

    fun putBoolean(key: String, value: Boolean) {
        preferences?.edit()?.apply {
            putBoolean(key, value)
            apply()
        }
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return preferences?.getBoolean(key, defaultValue) ?: defaultValue
    }

    fun putFloat(key: String, value: Float) {
        preferences?.edit()?.apply {
            putFloat(key, value)
            apply()
        }
    }

    fun getFloat(key: String, defaultValue: Float): Float {
        return preferences?.getFloat(key, defaultValue) ?: defaultValue
    }

    fun putString(key: String, value: String) {
        preferences?.edit()?.apply {
            putString(key, value)
            apply()
        }
    }

    fun getString(key: String, defaultValue: String = ""): String {
        return preferences?.getString(key, defaultValue) ?: defaultValue
    }

    fun putStringSet(key: String, value: MutableSet<String>) {
        preferences?.edit()?.apply {
            putStringSet(key, value)
            apply()
        }
    }

    /**
     * Unlike the other getters, this one returns null rather than defaultValue before init.
     */
    fun getStringSet(key: String, defaultValue: MutableSet<String>): MutableSet<String>? {
        return preferences?.getStringSet(key, defaultValue)
    }

    fun getAllKey(): MutableList<String> {
        val keys = mutableListOf<String>()
        // Only the key set of the map from all is copied, so the list is empty before init or when
        // the file holds no entries.
        preferences?.all?.let {
            val itr = it.keys.iterator()
            while (itr.hasNext()) {
                val child: String = itr.next()
                keys.add(child)
            }
        }
        return keys
    }

    fun remove(key: String) {
        preferences?.edit()?.apply {
            remove(key)
            apply()
        }
    }

    fun clear() {
        preferences?.edit()?.apply {
            // Empties only this file; files opened under other names keep their entries.
            clear()
            apply()
        }
    }
}
