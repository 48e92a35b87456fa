package com.dratanex.rnmodule.communication

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * The app's React Native package: the native modules JS reaches by name (DratanexNativeModule,
 * UGRNRTCXBridge, ...). It has no view managers of its own.
 */
class DratanexCommunicationPackage : ReactPackage {

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(
            DratanexNativeModule(reactContext),
        )

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
        emptyList()
}
