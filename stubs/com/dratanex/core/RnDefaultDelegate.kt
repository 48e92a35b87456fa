// Stand-in for the RN host delegate. The real one (src/main/java/com/dratanex/core/RnDefaultDelegate.kt,
// out of the build) builds app.caldatro.BridgelessEngine: React Native's ReactHostImpl running the
// bundle on Hermes, which is native and cannot run on the JVM, with the 18 npm RN packages of
// RnEnvironmentPackages, which no Maven registry serves. This one hands out app.caldatro.JsHostStandIn
// with the app's communication packages (the providers registered in EngineReleaser.listeners).
package com.dratanex.core

import android.app.Application
import app.caldatro.EngineLaunchSpec
import app.caldatro.EngineReleaser
import app.caldatro.JsHostStandIn
import app.caldatro.ReactHost2

class RnDefaultDelegate(val jsMain: String = "index") {
    fun createReactHost(application: Application, moduleId: String, spec: EngineLaunchSpec): ReactHost2 =
        JsHostStandIn(application, moduleId, spec, jsMain, EngineReleaser.listeners.map { it.communicationPackage })
}
