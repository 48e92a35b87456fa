package com.dratanex.core

import android.app.Application
import app.caldatro.BridgelessEngine
import app.caldatro.EngineLaunchSpec
import app.caldatro.EngineReleaser
import app.caldatro.ReactHost2
import com.dratanex.rnenv.RnEnvironmentPackages

/**
 * Builds the RN host of a module: a bridgeless Hermes engine running the JS entry [jsMain] with
 * the environment's native packages and the app's communication packages.
 */
class RnDefaultDelegate(val jsMain: String = "index") {
    fun createReactHost(application: Application, moduleId: String, spec: EngineLaunchSpec): ReactHost2 =
        BridgelessEngine(
            application,
            moduleId,
            spec,
            jsMain,
            RnEnvironmentPackages.create() + EngineReleaser.listeners.map { it.communicationPackage },
        )
}
