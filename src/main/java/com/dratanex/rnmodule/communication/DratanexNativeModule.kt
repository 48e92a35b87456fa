/*
 * Exposes a React Native bridge module with one JS-callable method, initialize, which sets an
 * atomic flag and reports the outcome through a callback as a status string ("success" or "error")
 * followed by a message.
 */
package com.dratanex.rnmodule.communication

import android.util.Log
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Dratanex Native Module for Android
 */
class DratanexNativeModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    companion object {
        private const val TAG = "DratanexNativeModule"
        private const val MODULE_NAME = "DratanexNativeModule"
    }

    private val isInitialized = AtomicBoolean(false)
    /**
     * Declared lazy, so getJSModule is not called at construction; the emitter is looked up on
     * first access only.
     */
    private val eventEmitter: DeviceEventManagerModule.RCTDeviceEventEmitter by lazy {
        reactApplicationContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
    }

    /**
     * JavaScript looks this module up by the returned string, so changing MODULE_NAME changes the
     * name used on the JS side.
     */
    override fun getName(): String {
        return MODULE_NAME
    }

    @ReactMethod
    fun initialize(callback: Callback) {
        Log.d(TAG, "$MODULE_NAME initializing...")
        try {
            isInitialized.set(true)
            callback.invoke("success", "$MODULE_NAME initialized with four data source bridges")
            Log.d(TAG, "$MODULE_NAME initialized successfully")
        } catch (e: Exception) {
            Log.e(TAG, "Error initializing module: ${e.message}")
            // This branch reports "error" as the first argument so the JS side can tell it apart
            // from "success".
            callback.invoke("error", "Failed to initialize module: ${e.message}")
        }
    }

}
