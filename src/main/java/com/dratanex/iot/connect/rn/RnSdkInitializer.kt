/*
 * Registers the app's providers with the RN SDK once per process, using double-checked locking on
 * a volatile flag.
 */
package com.dratanex.iot.connect.rn

import android.app.Application
import com.dratanex.core.RnDefaultDelegate
import com.dratanex.core.DratanexRnSdk
import com.dratanex.rnmodule.bridge.DratanexAppBridgeProvider
import app.caldatro.EngineReleaser

/**
 * App侧RN SDK初始化入口，只负责把App自己的提供者注册给SDK。
 */
object RnSdkInitializer {
    /**
     * Volatile, so a thread that reads true also sees the registrations made before it was set.
     */
    @Volatile
    private var initialized = false

    fun initialize(application: Application) {
        if (initialized) return
        synchronized(this) {
            // The second check, inside the lock, stops two threads that both passed the first
            // check from registering twice.
            if (initialized) return
            DratanexRnSdk.initialize(application, RnDefaultDelegate())
            DratanexRnSdk.pageUiProvider = AppRnPageUiProvider
            EngineReleaser.listeners.add(AppCommunicationPackageProvider())
            DratanexRnSdk.registerBridgeProvider(DratanexAppBridgeProvider())
            // Set last, so an exception during registration leaves it false and a later call runs
            // the registration again.
            initialized = true
        }
    }
}
