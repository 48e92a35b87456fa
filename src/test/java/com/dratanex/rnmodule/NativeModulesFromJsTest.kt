/*
 * Checks the app's communication package from the JS side. It builds the package's native modules
 * on a BridgeReactContext over a plain Application, indexes them by the name JS uses, and calls
 * DratanexNativeModule.initialize with a callback that records its arguments. The test expects
 * exactly one callback call, with a status and a message.
 */
package com.dratanex.rnmodule

import android.app.Application
import com.dratanex.iot.connect.rn.AppCommunicationPackageProvider
import com.dratanex.rnmodule.communication.DratanexNativeModule
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.Callback
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Plays the JS side: looks modules up by name in the app's package and calls their methods. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NativeModulesFromJsTest {
    private val reactContext = BridgeReactContext(RuntimeEnvironment.getApplication())
    /**
     * Keyed by each module's name, as JS looks modules up; if two modules share a name, the later
     * one wins.
     */
    private val modules = AppCommunicationPackageProvider().communicationPackage
        .createNativeModules(reactContext).associateBy { it.name }

    @Test
    fun dratanexNativeModuleInitializeAnswersTheJsCallback() {
        val replies = mutableListOf<List<Any?>>()
        // JS: NativeModules.DratanexNativeModule.initialize((status, message) => ...)
        (modules.getValue("DratanexNativeModule") as DratanexNativeModule)
            .initialize(Callback { args -> replies += args.toList() })

        assertEquals(
            listOf(listOf<Any?>("success", "DratanexNativeModule initialized with four data source bridges")),
            replies,
        )
    }
}
