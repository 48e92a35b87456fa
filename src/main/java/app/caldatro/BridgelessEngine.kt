/*
 * Wraps one bridgeless React Native host per module and defers its teardown until no surface is
 * active or stopping. The constructor picks a file or asset bundle loader. It then installs an
 * exception handler that rethrows native errors and posts fatal JS errors to the module callback
 * on the main thread, and finally builds the host. Each surface registers a key in surfaces, and a
 * stopping surface parks its task in stoppingTasks until releaseSurface clears both. Once
 * destroying is set, whichever of destroy or releaseSurface first finds both sets empty flips
 * destroyed under lock and runs performDestroy.
 */
@file:OptIn(com.facebook.react.common.annotations.UnstableReactNativeAPI::class)

package app.caldatro

import android.app.Application
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.facebook.react.ReactInstanceEventListener
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JSBundleLoader
import com.facebook.react.bridge.ReactContext
import com.facebook.react.common.JavascriptException
import com.facebook.react.defaults.DefaultReactHostDelegate
import com.facebook.react.fabric.ComponentFactory
import com.facebook.react.interfaces.TaskInterface
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.runtime.ReactHostImpl
import com.facebook.react.runtime.hermes.HermesInstance
import com.dratanex.core.DratanexRnActivity
import com.dratanex.rnenv.RnEnvironmentNewArch
import java.lang.ref.WeakReference
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Bridgeless RN 引擎——包装 [ReactHostImpl]。
 *
 * 每个创建中 / 存活的 surface 登记一个 key；正在停止的 surface 登记其 stop 任务。
 * [destroy] 只做标记，待活动 surface 与正在停止的 surface 都清空后才真正销毁 ReactHost。
 */
class BridgelessEngine(
    application: Application,
    val moduleId: String,
    val spec: EngineLaunchSpec,
    remoteModuleMain: String,
    packages: List<ReactPackage>
) : ReactHost2 {

    val host: ReactHostImpl
    /**
     * Guards surfaces, stoppingTasks, destroying and destroyed; EngineSurface also takes it when
     * it records a stop task.
     */
    val lock = Any()
    /**
     * Maps each surface key to its host activity; it is synchronized on its own monitor at
     * registration, separately from lock.
     */
    val surfaceRegistry = SurfaceHostRegistry()
    /** 当前**活动** surface 的登记 key（每个创建中 / 存活的句柄持有一个，停止后移除）。空集 = 引擎空闲。 */
    val surfaces = LinkedHashSet<Any>()
    /** 正在停止、stop 任务尚未收尾的 surface。与 [surfaces] 都为空才允许真正 destroy。 */
    val stoppingTasks = LinkedHashSet<TaskInterface<Void>>()
    /**
     * Set once by destroy and never cleared, so createSurface fails from then on even while
     * teardown is still pending.
     */
    var destroying = false
    var destroyed = false

    init {
        val bundle = spec.jsBundleFilePath?.let { JSBundleLoader.createFileLoader(it) }
            ?: JSBundleLoader.createAssetLoader(application, "assets://index.android.bundle", true)
        val engine = HermesInstance()
        val turboModuleManagerDelegateBuilder = RnEnvironmentNewArch.turboModuleManagerDelegateBuilder()
        val delegate = DefaultReactHostDelegate(
            remoteModuleMain, bundle, packages, engine, null,
            { exception ->
                if (exception !is JavascriptException) {
                    Log.e("BridgelessRnEngine", "Native RN host exception, rethrow to surface it: " + moduleId, exception)
                    throw exception
                }
                Log.e("BridgelessRnEngine", "Intercepted fatal RN JS exception (not rethrown): " + moduleId, exception)
                // The callback slot is keyed by moduleId, not by surface, so every surface of this
                // engine shares one listener; this lookup only picks the log line.
                if (ReactSurfaceRegistry.callbacks[moduleId] == null) {
                    Log.e("DratanexRnFlow", "[异常总线] " + ("致命 JS 异常但无载体监听: " + moduleId + ": " + exception.message), null)
                    Log.e("RnFatalExceptionBus", "fatal JS exception with no carrier listening: " + moduleId, exception)
                } else {
                    Log.e("DratanexRnFlow", "[异常总线] " + ("致命 JS 异常，切主线程投递载体: " + moduleId + ": " + exception.message), null)
                    // If no callback is registered for the key by then, nothing happens.
                    ReactSurfaceRegistry.mainHandler.post { ReactSurfaceRegistry.callbacks[moduleId]?.invoke(exception) }
                }
            },
            turboModuleManagerDelegateBuilder)
        Log.i("DratanexRnFlow",
            "[引擎] 创建 bridgeless 引擎: module=$moduleId, bundle=${spec.jsBundleFilePath ?: "(Metro/assets)"}, dev=${spec.metroDebug}")
        val componentFactory = ComponentFactory()
        RnEnvironmentNewArch.registerComponents(componentFactory)
        // The component factory must be filled before this call because it is handed to the host
        // constructor; spec.metroDebug is passed straight through as the last flag.
        host = ReactHostImpl(application, delegate, componentFactory, true, spec.metroDebug)
    }

    /**
     * 创建新 surface 并登记为活动句柄，调用方只需 start()。
     * 引擎销毁中时抛 [IllegalStateException]；创建失败时解除登记并抛出原异常。
     */
    override fun createSurface(
        context: FragmentActivity,
        componentName: String,
        launchOptions: Bundle?
    ): SurfaceController {
        Log.i("DratanexRnFlow", "[引擎] 创建 surface: $moduleId/$componentName")
        // A fresh identity-only object, so each surface gets a distinct key even for the same
        // componentName.
        val key = Any()
        // Checking destroying and adding the key in one critical section means destroy either
        // rejects this call or sees a non-empty surfaces set and defers teardown.
        synchronized(lock) {
            check(!destroying) { "ReactHost is being destroyed: $moduleId" }
            surfaces.add(key)
        }
        // 登记 key → 宿主 Activity，并记下最近一个宿主
        synchronized(surfaceRegistry) {
            surfaceRegistry.hosts.put(key, context)
            surfaceRegistry.latest = WeakReference(context)
        }
        // If host.createSurface throws, the key leaves both registries before the exception is
        // rethrown; releaseSurface with a null task may then run a destroy requested while this
        // key was pending.
        return runCatching { host.createSurface(context, componentName, launchOptions) }
            .map { EngineSurface(it, this, componentName, key) }
            .onFailure { surfaceRegistry.removeKey(key); releaseSurface(key, null); }
            .getOrThrow()
    }

    /**
     * EnginePool.acquire compares this with equals to decide reuse; as a data class it matches on
     * both bundle path and metroDebug.
     */
    override fun getLifecycleDelegate(): EngineLaunchSpec = spec

    override fun getAppKey(): String = moduleId

    override fun getCurrentReactContext(): ReactContext? = host.currentReactContext

    override fun onHostResume(fragment: FragmentActivity, defaultBackButtonImpl: DefaultHardwareBackBtnHandler) {
        // Lifecycle events reach the shared host only for activities the registry accepts as live
        // hosts; the rest are logged and dropped.
        if (!surfaceRegistry.isLiveHost(fragment)) {
            Log.d("DratanexRnFlow", "[引擎] 忽略旧 Surface 的 onHostResume: $moduleId/${fragment.javaClass.simpleName}")
            return
        }
        host.onHostResume(fragment, defaultBackButtonImpl)
    }

    override fun onHostPause(fragment: FragmentActivity) {
        if (!surfaceRegistry.isLiveHost(fragment)) {
            Log.d("DratanexRnFlow", "[引擎] 忽略旧 Surface 的 onHostPause: $moduleId/${fragment.javaClass.simpleName}")
            return
        }
        host.onHostPause(fragment)
    }

    override fun onHostDestroy(fragment: DratanexRnActivity) {
        if (!surfaceRegistry.isLiveHost(fragment)) {
            Log.d("DratanexRnFlow", "[引擎] 忽略旧 Surface 的 onHostDestroy: $moduleId/${fragment.javaClass.simpleName}")
            return
        }
        // The finally unregisters the activity even when host.onHostDestroy throws, and the
        // exception still propagates.
        try {
            host.onHostDestroy(fragment)
        } finally {
            surfaceRegistry.removeHost(fragment)
        }
    }

    override fun onBackPressed(): Boolean  = host.onBackPressed()

    override fun addReactInstanceEventListener(listener: ReactInstanceEventListener) {  host.addReactInstanceEventListener(listener) }

    override fun removeReactInstanceEventListener(listener: ReactInstanceEventListener) {  host.removeReactInstanceEventListener(listener) }

    /** 请求销毁：无活动 / 停止中的 surface 时立即销毁，否则等最后一个 surface 释放时再销毁。 */
    override fun destroy() {
        val destroyNow = synchronized(lock) {
            // This return leaves destroy itself, since synchronized is inline, so repeated calls
            // are no-ops.
            if (destroying) return
            destroying = true
            if (surfaces.isEmpty() && stoppingTasks.isEmpty() && !destroyed) {
                destroyed = true
                true
            } else false
        }
        // performDestroy runs after the lock is released, so host.destroy is not called while
        // holding the engine lock here.
        if (destroyNow) {
            performDestroy()
            return
        }
        val activeCount = synchronized(lock) { surfaces.size }
        val stoppingCount = synchronized(lock) { stoppingTasks.size }
        Log.i("DratanexRnFlow", "[引擎] 等待 $activeCount 个活动 surface（$stoppingCount 个正在停止）后销毁: $moduleId")
    }

    /** 解除 surface 登记；引擎已请求销毁且全部 surface 释放后触发真正销毁。 */
    fun releaseSurface(key: Any, task: TaskInterface<Void>?) {
        val destroyNow = synchronized(lock) {
            // Removing an absent key or task changes nothing, and destroyed blocks a second
            // teardown, so duplicate releases are harmless.
            surfaces.remove(key)
            if (task != null) {
                stoppingTasks.remove(task)
            }
            // Example: after destroy left surfaces = {k} and stoppingTasks empty,
            // releaseSurface(k, null) empties surfaces, sees destroying, sets destroyed and
            // returns true.
            if (destroying && surfaces.isEmpty() && stoppingTasks.isEmpty() && !destroyed) {
                destroyed = true
                true
            } else false
        }
        if (destroyNow) {
            performDestroy()
        }
    }

    fun performDestroy() {
        Log.i("DratanexRnFlow", "[引擎] 销毁 bridgeless 引擎: $moduleId（surface 已全部停止）")
        host.destroy("engine released by RnEnginePool", null)
    }

    companion object {
        /** 执行 surface 停止收尾任务的单线程执行器。 */
        @JvmField
        val stopExecutor: ExecutorService = Executors.newSingleThreadExecutor(RnSurfaceThreadFactory())
    }
}
