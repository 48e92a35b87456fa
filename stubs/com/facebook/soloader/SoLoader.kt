// Stand-in for Facebook SoLoader (com.facebook.soloader:soloader), the native library loader that
// React Native calls. Native libraries (.so) cannot load on the JVM: this one only records which
// libraries were asked for, so the Java/Kotlin side of React Native can be started under Robolectric.
package com.facebook.soloader

import android.content.Context
import java.util.concurrent.CopyOnWriteArraySet

object SoLoader {
    /** Names passed to [loadLibrary], in order of first request. */
    @JvmField
    val requestedLibraries = CopyOnWriteArraySet<String>()

    @Volatile
    @JvmStatic
    var isInitialized = false
        private set

    @JvmStatic
    fun init(context: Context, nativeExopackage: Boolean) {
        isInitialized = true
    }

    @JvmStatic
    fun init(context: Context, externalSoMapping: ExternalSoMapping?) {
        isInitialized = true
    }

    @JvmStatic
    fun loadLibrary(shortName: String): Boolean = requestedLibraries.add(shortName)
}
