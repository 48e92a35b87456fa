package com.dratanex.rnmodule.bridge

import app.bridge.BridgeHandler
import java.util.concurrent.ConcurrentHashMap

/** The page capabilities JS can reach by target name, each registered while its page is resumed. */
object UiCapabilityDispatcher {
    @JvmField
    internal val capabilities = ConcurrentHashMap<String, BridgeHandler>()

    fun register(target: String, capability: BridgeHandler) {
        capabilities[target] = capability
    }

    /** Drops [target] only while [capability] is the one registered under it. */
    fun unregister(target: String, capability: BridgeHandler) {
        capabilities.remove(target, capability)
    }
}
