/*
 * Holds one scene session's handlers, capabilities, metadata and React context, and tears them
 * down in release. Release clears the context first, then releases every capability and every
 * releasable handler, logging and swallowing each failure so one failing release doesn't stop the
 * rest.
 */
package app.melviza

import android.util.Log
import app.bridge.BridgeHandler as SceneCapability
import com.facebook.react.bridge.ReactContext
import rn.bridge.BridgeHandler
import rn.bridge.ReleasableBridgeHandler

internal class MelviZaSession(
    key: String,
    val config: SceneConfig,
    val handlers: Map<MelviZaKey, BridgeHandler>,
    val capabilities: Map<MelviZaKey, SceneCapability>,
    val metadata: Map<String, String>,
) {
    @Volatile
    var reactContext: ReactContext? = null

    fun release() {
        reactContext = null
        capabilities.values.forEach { handler ->
            runCatching { handler.release() }
                .onFailure { error -> Log.w("MelviZaSession", "capability release failed", error) }
        }
        handlers.values.filterIsInstance<ReleasableBridgeHandler>().forEach { handler ->
            runCatching { handler.release() }
                .onFailure { error -> Log.w("MelviZaSession", "handler release failed", error) }
        }
    }
}
