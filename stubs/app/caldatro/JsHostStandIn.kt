// Stand-in for the React Native JS host (BridgelessEngine over ReactHostImpl + ReactInstance +
// Hermes, all native). What it does in their place: a surface's start() "loads" the bundle file the
// engine was started with (EngineLaunchSpec.jsBundleFilePath, or the asset index.android.bundle),
// that is, it reads it. A readable, non-empty bundle gives a ReactContext, announced to the
// ReactInstanceEventListeners (the page counts as loaded); a missing or empty one is reported as a
// fatal JS error through ReactSurfaceRegistry.callbacks[appKey] (the page counts as failed). The
// context gets the native modules of the packages the host was given (created and initialized as
// the host does; invalidated on destroy), reachable by name in nativeModules; the events they send
// to JS (RCTDeviceEventEmitter.emit) are kept in jsEvents. No JavaScript runs and nothing is drawn.
package app.caldatro

import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.dratanex.core.DratanexRnActivity
import android.app.Activity
import com.facebook.react.ReactInstanceEventListener
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.lang.reflect.Proxy
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

class JsHostStandIn(
    private val application: Application,
    val moduleId: String,
    val spec: EngineLaunchSpec,
    val jsMain: String,
    private val packages: List<ReactPackage> = emptyList(),
) : ReactHost2 {
    /** Native modules of the loaded context, by the name JS uses. */
    @Volatile
    var nativeModules: Map<String, NativeModule> = emptyMap()
        private set

    /** Events sent to JS: (event name, data). */
    val jsEvents = CopyOnWriteArrayList<Pair<String, Any?>>()

    private var activity: Activity? = null

    private val listeners = CopyOnWriteArrayList<ReactInstanceEventListener>()
    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var reactContext: ReactContext? = null

    /** Text of the bundle the last start() read; null until one was read. */
    @Volatile
    var loadedBundle: String? = null
        private set

    @Volatile
    var resumed = false
        private set

    @Volatile
    var destroyed = false
        private set

    override fun createSurface(lifecycleOwner: FragmentActivity, appKey: String, launchOptions: Bundle?): SurfaceController =
        Surface(FrameLayout(lifecycleOwner), appKey)

    private inner class Surface(override val view: View, private val componentName: String) : SurfaceController {
        @Volatile
        private var stopped = false

        override fun start() {
            // ReactInstance loads off the caller's frame; the result arrives on the main thread.
            mainHandler.post { if (!stopped) load(componentName) }
        }

        override fun stop() {
            stopped = true
        }

        override suspend fun attach() = stop()
    }

    private fun load(componentName: String) {
        val path = spec.jsBundleFilePath
        val source = runCatching {
            if (path != null) File(path).readText() else application.assets.open("index.android.bundle").reader().readText()
        }
        val text = source.getOrNull()
        if (text.isNullOrBlank()) {
            val error = RuntimeException(
                "Could not load JS bundle ${path ?: "assets://index.android.bundle"}",
                source.exceptionOrNull(),
            )
            Log.e("JsHostStandIn", "bundle load failed: $moduleId/$componentName", error)
            ReactSurfaceRegistry.callbacks[appKey]?.invoke(error)
            return
        }
        loadedBundle = text
        val context = reactContext ?: JsContext().also { context ->
            reactContext = context
            nativeModules = packages.flatMap { it.createNativeModules(context) }.associateBy { it.name }
            nativeModules.values.forEach { it.initialize() }
            activity?.let { context.onHostResume(it) }
        }
        Log.i("JsHostStandIn", "bundle loaded: $moduleId/$componentName from ${path ?: "assets"}")
        listeners.forEach { it.onReactContextInitialized(context) }
    }

    /** The context's JS side: RCTDeviceEventEmitter.emit lands in [jsEvents]. */
    private inner class JsContext : BridgeReactContext(application) {
        @Suppress("UNCHECKED_CAST")
        override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T =
            Proxy.newProxyInstance(jsInterface.classLoader, arrayOf(jsInterface)) { _, method, args ->
                if (jsInterface == DeviceEventManagerModule.RCTDeviceEventEmitter::class.java && method.name == "emit") {
                    jsEvents += args[0] as String to args.getOrNull(1)
                }
                null
            } as T
    }

    override fun addReactInstanceEventListener(listener: ReactInstanceEventListener) {
        listeners.add(listener)
    }

    override fun removeReactInstanceEventListener(listener: ReactInstanceEventListener) {
        listeners.remove(listener)
    }

    override fun onHostDestroy(activity: DratanexRnActivity) {
        resumed = false
    }

    override fun destroy() {
        destroyed = true
        nativeModules.values.forEach { it.invalidate() }
        nativeModules = emptyMap()
        reactContext = null
        listeners.clear()
    }

    override fun getCurrentReactContext(): ReactContext? = reactContext

    override fun onHostResume(lifecycleOwner: FragmentActivity, hardwareBackBtnHandler: DefaultHardwareBackBtnHandler) {
        resumed = true
        activity = lifecycleOwner
        reactContext?.onHostResume(lifecycleOwner)
    }

    override fun onHostPause(lifecycleOwner: FragmentActivity) {
        resumed = false
        activity = null
        reactContext?.onHostPause()
    }

    override fun getAppKey(): String = moduleId

    override fun getLifecycleDelegate(): EngineLaunchSpec = spec

    override fun onBackPressed(): Boolean = false
}
