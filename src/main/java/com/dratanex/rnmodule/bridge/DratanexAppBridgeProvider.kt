package com.dratanex.rnmodule.bridge

import android.app.Activity
import app.bridge.BridgeHandler as SceneCapability
import app.melviza.MelviZaKey
import app.melviza.SceneConfig
import rn.bridge.BridgeHandler

/**
 * The app's bridge handlers and capabilities for each RN scene. The handler set (the UGRN bridges,
 * ImagePickerUiCapability) is not in the build yet, so a scene gets none.
 */
class DratanexAppBridgeProvider {
    fun createHandlers(config: SceneConfig): Map<MelviZaKey, BridgeHandler> = emptyMap()

    fun createCapabilities(activity: Activity): Map<MelviZaKey, SceneCapability> = emptyMap()
}
