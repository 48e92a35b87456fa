/*
 * Hosts a React Native surface inside a fragment, works out whether the page loaded or failed, and
 * reports the result to the host activity and the bundle manager. onCreateView builds the surface
 * from fragment arguments with the injected engine. onViewCreated resets the per-view flags, arms
 * the watchdog, registers a context listener, a render marker listener and a fatal-error callback,
 * and then starts the surface. Whichever readiness signal arrives first cancels the watchdog,
 * notifies the host once and records bundle health. Every failure path goes through
 * handleLoadFailure, which acts at most once per view and may roll back the bundle and ask the
 * host to reload.
 */
package com.dratanex.container

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.facebook.react.ReactInstanceEventListener
import com.facebook.react.bridge.JSExceptionHandler
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactMarker
import com.facebook.react.bridge.ReactMarkerConstants
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.dratanex.bundle.RnBundleManager
import perf.RnPerfLogger
import app.caldatro.ReactHost2
import app.caldatro.ReactSurfaceRegistry
import app.caldatro.SurfaceController
import app.melviza.SceneRegistry
import java.lang.ref.WeakReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 通用 RN 容器 Fragment。
 *
 * 通过参数注入 component 名与 launchOptions，由引擎创建 [SurfaceController] 并返回其 view。
 *
 * 生命周期关键点：
 * - 在 [onViewCreated] 注册 reactContext 监听器、首帧 marker 与致命异常回调，启动白屏看门狗，再调用 surface.start()。
 * - 在 [onDestroyView] 清理 surface / 取消回调。
 * - 在 [onPause]/[onResume] 透传宿主生命周期。
 * - 通过绑定 `reactContext.jsExceptionHandler` 捕获 JS 异常，按加载失败处理。
 *
 * 宿主通过 [ContainerHost] 接口获知结果。
 */
class RnContainerFragment : Fragment() {

    /** 由宿主注入，提供渲染所用的引擎。 */
    var engineProvider: (() -> ReactHost2)? = null

    /**
     * Taken from engineProvider in each onCreateView; while it is null, onViewCreated and the
     * pause/resume forwarding do nothing.
     */
    private var engine: ReactHost2? = null

    /**
     * Null before onCreateView, when no engine was provided, and again after onDestroyView.
     */
    var surface: SurfaceController? = null
        private set

    /**
     * Makes sure that both readiness signals together produce at most one markBundleHealthy call
     * per view.
     */
    private var healthReported = false

    /**
     * readyNotified is shared by both listeners so that onPageReady fires once, and failureHandled
     * limits handleLoadFailure to one effective run; onViewCreated resets both.
     */
    private var readyNotified = false
    private var failureHandled = false
    private var watchdogJob: Job? = null

    /**
     * Stays 0 until the first onViewCreated, and the listeners log a cost of -1 in that case.
     */
    private var startTimeMillis: Long = 0

    /**
     * 记录当前绑定到 jsExceptionHandler 的实例，用于在 Fragment 销毁时复位。
     * 避免 Fragment 退出后仍然持有 Context 强引用造成泄漏。
     */
    private var exceptionHandlerBinding: JsExceptionHandlerBinding? = null

    private val reactContextListener = object : ReactInstanceEventListener {
        override fun onReactContextInitialized(reactContext: ReactContext) {
            // For example, a surface started at 1000 and initialized at 1350 logs 350ms.
            val cost = if (startTimeMillis > 0) System.currentTimeMillis() - startTimeMillis else -1
            Log.i("DratanexRnFlow", "[渲染探测] 就绪信号①: JS 上下文初始化完成（$componentName），绑定 scene 事件通道（距 surface.start ${cost}ms）")
            Log.i(TAG, "react context initialized: $moduleId/$bundleVersion")
            // Binding here routes later JS exceptions into handleLoadFailure and gives the scene
            // its context.
            bindReactContext(reactContext)
            cancelWatchdog("就绪信号①: JS 上下文初始化完成") // 首屏就绪后关闭白屏看门狗
            if (!readyNotified) {
                readyNotified = true
                (activity as? ContainerHost)?.onPageReady() // 与 markerListener 互斥，先到先得
            }
            reportLoadSuccess()
        }
    }

    /**
     * 就绪信号②：首帧渲染完成 CONTENT_APPEARED。
     * 与信号①共用同一就绪标记，先到先得；cancelWatchdog 可重复调用。
     */
    private val markerListener = object : ReactMarker.MarkerListener {
        // ReactMarker listeners are process-wide, so this also receives markers from other
        // surfaces.
        override fun logMarker(name: ReactMarkerConstants, tag: String?, instanceKey: Int) {
            if (name != ReactMarkerConstants.CONTENT_APPEARED) return
            // Only another component's tag is filtered out: with componentName "Home", a tag
            // "Settings" is ignored, while a null tag is accepted.
            if (tag != null && componentName.isNotBlank() && tag != componentName) return
            val cost = if (startTimeMillis > 0) System.currentTimeMillis() - startTimeMillis else -1
            Log.i("DratanexRnFlow", "[渲染探测] 就绪信号②: 首帧渲染完成 CONTENT_APPEARED（tag=$tag，距 surface.start ${cost}ms）")
            cancelWatchdog("就绪信号②: 首帧渲染完成") // 首帧出图后关闭白屏看门狗
            if (!readyNotified) {
                readyNotified = true
                (activity as? ContainerHost)?.onPageReady() // 与 reactContextListener 互斥，先到先得
            }
            reportLoadSuccess()
        }
    }

    /**
     * Keeps the context and handler as a pair so that unbinding can check by identity that the
     * handler installed is still this one.
     */
    private data class JsExceptionHandlerBinding(
        val reactContext: ReactContext,
        val handler: JSExceptionHandler
    )

    /**
     * A missing argument reads as empty, and handleLoadFailure and reportLoadSuccess treat a blank
     * moduleId as an unmanaged load.
     */
    private val moduleId: String
        get() = arguments?.getString(ARG_MODULE_ID).orEmpty()

    private val bundleVersion: String
        get() = arguments?.getString(ARG_BUNDLE_VERSION).orEmpty()

    private val componentName: String
        get() = arguments?.getString(ARG_COMPONENT_NAME).orEmpty()

    /**
     * 由引擎创建 Surface 并返回其 View；没有引擎时返回空 FrameLayout。
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // May be null; it is passed to createSurface unchanged.
        val launchOptions = arguments?.getBundle(ARG_LAUNCH_OPTIONS)
        engine = engineProvider?.invoke()
        val componentName = this.componentName
        Log.i(
            "DratanexRnFlow",
            "[渲染探测] onCreateView: component=$componentName, managed=${moduleId.isNotBlank()}, version=$bundleVersion"
        )
        // Without an engine, the surface stays null and onViewCreated returns before arming the
        // watchdog.
        val reactHost = engine ?: run {
            Log.w(TAG, "engine provider missing, render empty view")
            return FrameLayout(requireContext())
        }

        // 发送校验：只记录 cloundConfig 的实际发送情况，不影响渲染
        val cloundConfig = launchOptions?.getBundle("cloundConfig")
        Log.i(
            "DratanexRnFlow",
            "[渲染探测] RN Surface 发送校验: component=$componentName, key=cloundConfig, " +
                "containsKey=${launchOptions?.containsKey("cloundConfig") == true}, " +
                "type=${cloundConfig?.javaClass?.simpleName}, isNull=${cloundConfig == null}, " +
                "entryCount=${cloundConfig?.size() ?: 0}"
        )
        // Bundle.toString() 按 3000 字分块逐条输出
        cloundConfig?.toString()?.chunked(3000)?.forEachIndexed { i, chunk ->
            Log.i(
                "DratanexRnFlow",
                "[渲染探测] RN Surface 发送 cloundConfig [${i + 1}/${cloundConfig.toString().chunked(3000).size}]: $chunk"
            )
        }

        // Created with the activity as context, not the fragment.
        surface = reactHost.createSurface(requireActivity(), componentName, launchOptions)
        return surface?.view
    }

    /**
     * 注册监听器并启动白屏看门狗后再 [SurfaceController.start]；
     * `reactContext` 若已就绪，立即绑定 scene 事件通道。
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no engine nothing is registered, so onDestroyView has only null-guarded or no-op
        // cleanup.
        val reactHost = engine ?: return

        // These flags must be reset because the same fragment instance can get a new view after
        // onDestroyView.
        healthReported = false
        readyNotified = false
        failureHandled = false
        startTimeMillis = System.currentTimeMillis()
        RnPerfLogger.info("渲染探测", "探针装配: 就绪监听 + 首帧 marker + 致命异常监听 + ${WATCHDOG_TIMEOUT_MS}ms 白屏看门狗")
        // 白屏看门狗：超时未收到任一就绪信号即按加载失败处理
        watchdogJob?.cancel()
        Log.i("DratanexRnFlow", "[渲染探测] 白屏看门狗启动: ${WATCHDOG_TIMEOUT_MS}ms 内未收到任一就绪信号即判白屏")
        // Runs in the view lifecycle scope, so destroying the view also cancels a pending timeout.
        // If no readiness signal cancels it within 12000 ms, the load is treated as failed.
        watchdogJob = viewLifecycleOwner.lifecycleScope.launch {
            delay(WATCHDOG_TIMEOUT_MS)
            Log.e("DratanexRnFlow", "[渲染探测] ★ 白屏看门狗超时: ${WATCHDOG_TIMEOUT_MS}ms 未收到任一就绪信号，判定加载失败")
            handleLoadFailure("load_timeout")
        }

        // The listener is registered before start so the init event cannot be missed. If a context
        // already exists, it is bound at once because its init event may already have fired.
        reactHost.addReactInstanceEventListener(reactContextListener)
        reactHost.currentReactContext?.let { ctx ->
            RnPerfLogger.event("渲染探测", "复用已就绪 ReactContext，立即绑定 scene 事件通道")
            bindReactContext(ctx)
        }
        ReactMarker.addListener(markerListener)
        val key = reactHost.appKey
        // 致命异常回调：按加载失败处理
        ReactSurfaceRegistry.callbacks[key] = { throwable: Throwable ->
            handleLoadFailure(throwable.toString())
        }

        // Started last, after all readiness and failure probes are in place.
        surface?.start()
    }

    override fun onResume() {
        super.onResume()
        // Resume is forwarded only when the activity implements DefaultHardwareBackBtnHandler.
        activity?.let { hostActivity ->
            (hostActivity as? DefaultHardwareBackBtnHandler)?.let { handler ->
                engine?.onHostResume(hostActivity, handler)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        activity?.let { engine?.onHostPause(it) }
    }

    override fun onDestroyView() {
        // Cancelled first so the timeout cannot fire while teardown is in progress.
        cancelWatchdog("页面销毁 onDestroyView")
        exceptionHandlerBinding?.let { binding ->
            // 只在仍然是自己绑定时才清空，避免覆盖其它 Fragment 的上报者。
            if (binding.reactContext.getJSExceptionHandler() === binding.handler) {
                binding.reactContext.setJSExceptionHandler(null)
            }
            exceptionHandlerBinding = null
        }
        engine?.let {
            ReactSurfaceRegistry.callbacks.remove(it.appKey)
            it.removeReactInstanceEventListener(reactContextListener)
        }
        ReactMarker.removeListener(markerListener)
        // Wrapped so that a throwing stop still clears surface and reaches super.onDestroyView.
        try {
            surface?.stop()
        } catch (throwable: Throwable) {
            Log.w(TAG, "surface stop failed", throwable)
        }
        surface = null
        super.onDestroyView()
    }

    /**
     * 以弱引用 Fragment 的方式绑定 JS 异常处理器（reactContext 变化时才重新绑定），
     * 并把 reactContext 注入当前页面的 scene，供 scene 事件派发使用。
     */
    private fun bindReactContext(reactContext: ReactContext) {
        // This is a reference comparison: rebinding the same context keeps the existing handler,
        // but the scene injection below still runs.
        if (exceptionHandlerBinding?.reactContext !== reactContext) {
            exceptionHandlerBinding?.let { previous ->
                if (previous.reactContext.getJSExceptionHandler() === previous.handler) {
                    previous.reactContext.setJSExceptionHandler(null)
                }
                exceptionHandlerBinding = null
            }

            // The context holds the handler, so only a weak reference to the fragment is kept;
            // once the fragment is collected, exceptions are dropped.
            val weakRef = WeakReference(this)
            val handler = JSExceptionHandler { exception ->
                weakRef.get()?.apply {
                    Log.w(TAG, "rn js exception: $exception")
                    handleLoadFailure(exception.toString())
                }
            }
            reactContext.setJSExceptionHandler(handler)
            exceptionHandlerBinding = JsExceptionHandlerBinding(reactContext, handler)
        }

        val sceneId = arguments?.getString(ARG_SCENE_ID).orEmpty()
        // If the registry has no scene for this id, no context is injected.
        SceneRegistry.get(sceneId)?.reactContext = reactContext
    }

    /**
     * 取消白屏看门狗并打 DratanexRnFlow 日志。
     * 只有计时器仍在运行时才记录"取消"，避免重复调用刷出重复日志。
     */
    private fun cancelWatchdog(reason: String) {
        // The log is written only when a running job was cancelled, so repeated calls from both
        // readiness signals log once.
        val hadJob = watchdogJob?.isActive == true
        watchdogJob?.cancel()
        watchdogJob = null
        if (hadJob) Log.i("DratanexRnFlow", "[渲染探测] 白屏看门狗取消: $reason")
    }

    private fun handleLoadFailure(reason: String) {
        // Launching on lifecycleScope runs the check-and-set of failureHandled on the main thread,
        // even when the JS exception handler or the fatal-error callback is invoked elsewhere.
        lifecycleScope.launch {
            // 单页生命周期仅生效一次，防止本页重复走回退→重载链。
            if (failureHandled) return@launch
            failureHandled = true
            cancelWatchdog("已进入统一失败处理")
            Log.w("DratanexRnFlow", "[渲染探测] 统一失败处理: reason=$reason（单页生命周期仅生效一次）")
            Log.w(TAG, "rn load failure: $reason (module=$moduleId, version=$bundleVersion)")
            val pagerHost = activity as? ContainerHost
            val targetModuleId = moduleId
            // A detached fragment has no context, so the error goes straight to the host without a
            // rollback report.
            val applicationContext = context?.applicationContext ?: run {
                pagerHost?.onLoadFailed(reason)
                return@launch
            }
            // 非受管加载（moduleId 为空）：不触发回退，直接交给宿主错误页
            if (targetModuleId.isBlank()) {
                pagerHost?.onLoadFailed(reason)
                return@launch
            }
            // Returns whether a rollback happened. If rolledBack is true and the host accepts
            // requestAutoReload, nothing else is done; if the host returns false or is absent, or
            // there was no rollback, the host's error page is shown.
            val rolledBack =
                RnBundleManager.reportBundleLoadFailed(applicationContext, targetModuleId, bundleVersion, reason)
            Log.i("DratanexRnFlow", "[渲染探测] 失败上报结果: rolledBack=$rolledBack → ${if (rolledBack) "请求载体自动重载" else "落错误页"}")
            if (rolledBack && pagerHost?.requestAutoReload() == true) {
                return@launch
            }
            // 未回退或宿主未自动重载时，落错误页
            pagerHost?.onLoadFailed(reason)
        }
    }

    /**
     * Called by both readiness signals; only the first call with a managed moduleId and an
     * attached context reports health.
     */
    private fun reportLoadSuccess() {
        if (healthReported) return
        val targetModuleId = moduleId.takeIf { it.isNotBlank() } ?: run {
            // 非受管加载，无需上报 bundle 健康
            Log.d("DratanexRnFlow", "[渲染探测] 非受管加载，不上报健康回执")
            return
        }
        val app = context?.applicationContext ?: return
        // Set only after the context check, so a call made while the fragment is detached does not
        // use up the one report.
        healthReported = true
        RnBundleManager.markBundleHealthy(app, targetModuleId, bundleVersion)
    }

    companion object {
        private const val TAG = "RnContainerFragment"

        /**
         * Keys the host uses when filling the fragment's arguments Bundle.
         */
        const val ARG_MODULE_ID = "arg_module_id"
        const val ARG_COMPONENT_NAME = "arg_component_name"
        const val ARG_BUNDLE_VERSION = "arg_bundle_version"
        const val ARG_LAUNCH_OPTIONS = "arg_launch_options"

        /** 页面级 sceneId 参数键。 */
        const val ARG_SCENE_ID = "arg_scene_id"

        /** 白屏看门狗超时（毫秒）。 */
        const val WATCHDOG_TIMEOUT_MS = 12_000L
    }
}
