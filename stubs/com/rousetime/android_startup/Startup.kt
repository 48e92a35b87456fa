// Stand-in for android-startup's Startup interface (io.github.idisfkj:android-startup), which no
// registry the build uses serves: only the members the app's initializers override.
package com.rousetime.android_startup

import android.content.Context

interface Startup<T> {
    /** Runs the initialization; the result is handed to no one here. */
    fun create(context: Context): T?

    /** Startups that must finish first, by class. */
    fun dependencies(): List<Class<out Startup<*>>>? = null

    /** Startups that must finish first, by class name. */
    fun dependenciesByName(): List<String>? = null

    /** True: create runs on the main thread; false: on a background thread. */
    fun callCreateOnMainThread(): Boolean

    /** True: the start-up waits on the main thread until this one has finished. */
    fun waitOnMainThread(): Boolean
}
