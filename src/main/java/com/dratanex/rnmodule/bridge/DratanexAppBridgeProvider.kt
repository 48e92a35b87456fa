package com.dratanex.rnmodule.bridge

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import app.bridge.BridgeHandler as SceneCapability
import app.melviza.MelviZaKey
import app.melviza.SceneConfig
import rn.bridge.BridgeHandler

/**
 * The app's bridge handlers and capabilities for each RN scene: the page's image picker
 * (ImagePickerUiCapability, target "imagePickerUi"). No scene handlers are in the tree.
 */
class DratanexAppBridgeProvider {
    fun createHandlers(config: SceneConfig): Map<MelviZaKey, BridgeHandler> = emptyMap()

    fun createCapabilities(activity: Activity): Map<MelviZaKey, SceneCapability> =
        (activity as? AppCompatActivity)?.let {
            mapOf(MelviZaKey(ImagePickerUiCapability.TARGET) to ImagePickerUiCapability(it, it.activityResultRegistry))
        }.orEmpty()
}
