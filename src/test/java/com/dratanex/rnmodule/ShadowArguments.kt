/*
 * Robolectric shadow for React Native's Arguments: createMap and createArray return JavaOnlyMap
 * and JavaOnlyArray, so bridge code that builds maps runs on the JVM. A test uses it by listing it
 * in @Config shadows.
 */
package com.dratanex.rnmodule

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Arguments.createMap/createArray make native maps (JNI); on the JVM they are Java-only ones. */
@Implements(Arguments::class)
class ShadowArguments {
    companion object {
        @JvmStatic
        @Implementation
        fun createMap(): WritableMap = JavaOnlyMap()

        @JvmStatic
        @Implementation
        fun createArray(): WritableArray = JavaOnlyArray()
    }
}
