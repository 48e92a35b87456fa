package com.dratanex.rnmodule.communication

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.github.dorribex.reactNativePdfRenderer.modules.PdfRendererViewManager

/**
 * The app's React Native package: the native modules JS reaches by name (DratanexNativeModule and
 * the UGRN* bridges) and the view managers (the PDF renderer view, "RNPdfRendererView").
 */
class DratanexCommunicationPackage : ReactPackage {

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(
            DratanexNativeModule(reactContext),
            UGRNDeviceModule(reactContext),
            UGRNBluetoothBridge(reactContext),
            UGRNThingBridge(reactContext),
            UGRNNavigationBridge(reactContext),
            UGRNMQTTBridge(reactContext),
            UGRNRTCXBridge(reactContext),
        )

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
        listOf(PdfRendererViewManager(reactContext))
}
