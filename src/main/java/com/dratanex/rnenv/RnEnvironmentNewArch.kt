/*
 * Starts React Native's new architecture once per process. initialize sets up SoLoader, loads the
 * default new-architecture entry point and an extra registration library, then checks that
 * bridgeless mode, Fabric and TurboModules are all on. A volatile flag is set only after every
 * step succeeds. That flag gates registerComponents and turboModuleManagerDelegateBuilder, so
 * initialize must run before either of them.
 */
package com.dratanex.rnenv

import android.app.Application
import com.facebook.react.defaults.DefaultComponentsRegistry
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultTurboModuleManagerDelegate
import com.facebook.react.fabric.ComponentFactory
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader
import java.io.IOException

object RnEnvironmentNewArch {
    private const val REGISTRATION_LIBRARY = "rnenv_newarch"

    /**
     * Volatile so the unlocked fast-path read in initialize sees a write that another thread made
     * inside the lock.
     */
    @Volatile
    private var initialized = false

    @JvmStatic
    fun initialize(application: Application) {
        if (initialized) return

        synchronized(this) {
            // Second check under the lock: a thread that waited here finds the flag already set
            // and skips loading the natives again.
            if (initialized) return

            try {
                SoLoader.init(application, OpenSourceMergedSoMapping)
            } catch (exception: IOException) {
                throw IllegalStateException("Failed to initialize React Native SoLoader", exception)
            }

            DefaultNewArchitectureEntryPoint.load()
            SoLoader.loadLibrary(REGISTRATION_LIBRARY)

            check(DefaultNewArchitectureEntryPoint.bridgelessEnabled) {
                "React Native bridgeless architecture was not enabled"
            }
            check(DefaultNewArchitectureEntryPoint.fabricEnabled) {
                "React Native Fabric renderer was not enabled"
            }
            check(DefaultNewArchitectureEntryPoint.turboModulesEnabled) {
                "React Native TurboModules were not enabled"
            }

            // Set last, so a wrapped IOException or a failed check leaves it false and a later
            // call re-runs the whole sequence.
            initialized = true
        }
    }

    @JvmStatic
    val isInitialized: Boolean
        get() = initialized

    @JvmStatic
    fun registerComponents(componentFactory: ComponentFactory) {
        check(initialized) { "RnEnvironmentNewArch.initialize(application) must be called first" }
        DefaultComponentsRegistry.register(componentFactory)
    }

    @JvmStatic
    fun turboModuleManagerDelegateBuilder(): DefaultTurboModuleManagerDelegate.Builder {
        check(initialized) { "RnEnvironmentNewArch.initialize(application) must be called first" }
        return DefaultTurboModuleManagerDelegate.Builder()
    }
}
