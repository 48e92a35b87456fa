/*
 * Hosts one React Native page inside an AppCompat activity: onCreate builds an RnPageRequest from
 * intent extras and passes it to startLoadRnPage, which runs resolveLoadPlan and then mountRnPage
 * in a lifecycle coroutine. resolveLoadPlan chooses between an explicit bundle file path and a
 * bundle resolved through RnBundleManager. mountRnPage then registers a MelviZaSession under
 * sceneId, acquires an engine from EnginePool and adds an RnContainerFragment bound to it. The
 * fields engine, moduleId, fragment and bundle describe the page that is currently mounted, and
 * unmountCurrentRnPageForReload and onDestroy clear them and release the engine by module id.
 * Exceptions thrown while loading go to showErrorPage, whose listener can close the activity or
 * start the load again.
 */
package com.dratanex.core

import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.commitNow
import androidx.lifecycle.lifecycleScope
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import com.google.gson.JsonParser
import com.dratanex.bundle.RnBundleManager
import com.dratanex.bundle.RnBundleTarget
import com.dratanex.container.ContainerHost
import com.dratanex.container.RnContainerFragment
import com.dratanex.iot.connect.R
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import perf.RnPerfLogger as RnFlowLog
import app.caldatro.EngineLaunchSpec
import app.caldatro.EnginePool
import app.caldatro.EngineReleaser
import app.caldatro.ReactHost2
import com.dratanex.core.DratanexRnSdk
import app.melviza.SceneRegistry as RnSceneRegistry
import app.melviza.MelviZaSession
import app.melviza.SceneConfig
import util.describeBundleForLog
import java.util.UUID

open class DratanexRnActivity : AppCompatActivity(), DefaultHardwareBackBtnHandler, PermissionAwareActivity, ContainerHost {

    /**
     * Set once in onCreate from the intent and reused by every reload path: onReload,
     * requestAutoReload and mountRnPage all read it instead of rebuilding it.
     */
    lateinit var pageRequest: RnPageRequest
        private set

    /**
     * Engine of the mounted page; it is non-null only between mountRnPage and the next unmount or
     * onDestroy, and the back handler and onDestroy both depend on it.
     */
    private var engine: ReactHost2? = null
    /**
     * Key passed to EngineReleaser.releaseEngine, so it must be set whenever engine is set, or the
     * pooled engine would never be released.
     */
    private var moduleId: String? = null
    private var fragment: RnContainerFragment? = null
    /**
     * Managed bundle target of the current load. It stays null for explicit bundle paths, so
     * onDestroy only reports an exit for managed bundles.
     */
    private var bundle: RnBundleTarget? = null
    /**
     * Running load coroutine; it is cancelled before each new load and in onDestroy so two loads
     * never mount fragments at the same time.
     */
    private var loadJob: Job? = null
    /**
     * Counts automatic reloads for the lifetime of this activity instance and is never reset, so
     * at most one automatic reload happens per instance.
     */
    private var autoReloadCount = 0
    /**
     * Holds at most one pending listener. A second request before the result arrives replaces the
     * first, which then never gets a callback.
     */
    private var permissionListener: PermissionListener? = null
    /** 会话 id：配置变更/进程重建后从 savedInstanceState 复用。 */
    lateinit var sceneId: String
        private set
    /** 供页面 UI 回调关闭页面或重新加载。 */
    private val pageListener = object : PageState {
        // Called from the error page UI that showErrorPage passes this listener to.
        override fun onClose() {
            finish()
        }

        override fun onReload() {
            // The guard skips the reload if the error page fires before onCreate has assigned
            // pageRequest.
            if (::pageRequest.isInitialized) startLoadRnPage(pageRequest)
        }
    }

    /**
     * target is null when the page runs from an explicit bundle file and carries the resolved
     * RnBundleTarget in managed mode.
     */
    data class RnPageLoadPlan(
        val mode: RnPageLaunchMode,
        val componentName: String,
        val engineSpec: EngineLaunchSpec,
        val target: RnBundleTarget?
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        /**
         * Passing null instead of savedInstanceState keeps the framework from restoring old
         * fragments, so after recreation the container fragment is built again only by
         * startLoadRnPage.
         */
        super.onCreate(null)
        sceneId = savedInstanceState?.getString(KEY_SCENE_ID) ?: "scene-${UUID.randomUUID()}"
        // 进程重建恢复时 SDK 可能未初始化，此时直接关页
        if (savedInstanceState != null && (EngineReleaser.application == null || EngineReleaser.registry == null)) {
            Log.w("DratanexRnFlow", "[编排] 进程重建恢复但 SDK 未初始化，直接关页: sceneId=$sceneId", null)
            finish()
            return
        }
        /**
         * Throws IllegalStateException before any layout is set when no page UI provider was
         * registered, so opening the page without one crashes rather than showing a blank screen.
         */
        val inflater = DratanexRnSdk.pageUiProvider ?: error(PAGE_UI_PROVIDER_REQUIRED)
        inflater.prepare(this)
        setContentView(R.layout.activity_rn)
        RnFlowLog.info("编排", "onCreate: sceneId=$sceneId, restored=${savedInstanceState != null}")
        // 返回键先交给 RN 引擎处理，未处理时关页
        onBackPressedDispatcher.addCallback(this) {
            // When engine is still null the expression evaluates to null, which is not true, so
            // the page finishes as well.
            if (engine?.onBackPressed() != true) finish()
        }
        /**
         * A missing module id is fatal, while every other extra is optional and falls back to null
         * or an empty Bundle.
         */
        val requestedModuleId = intent.getStringExtra(EXTRA_MODULE_ID)
            ?: error("RN moduleId is required. Pass com.dratanex.rncore.extra.RN_MODULE_ID or override defaultModuleId().")
        pageRequest = RnPageRequest(
            moduleId = requestedModuleId,
            componentName = intent.getStringExtra(EXTRA_COMPONENT_NAME),
            initialProps = intent.getBundleExtra(EXTRA_INITIAL_PROPS) ?: Bundle(),
            bundleResolveParams = intent.getBundleExtra(EXTRA_BUNDLE_RESOLVE_PARAMS) ?: Bundle(),
            bundleFilePath = intent.getStringExtra(EXTRA_BUNDLE_FILE_PATH),
            metroDebugHost = intent.getStringExtra(EXTRA_METRO_DEBUG_HOST)
        )
        RnFlowLog.info(
            "编排",
            "参数组装完成: moduleId=${pageRequest.moduleId}, component=${pageRequest.componentName}, bundlePath=${pageRequest.bundleFilePath}, metro=${pageRequest.metroDebugHost}"
        )
        when (checkRnHostPrerequisites(pageRequest)) {
            RnHostCheckPassed -> Unit
        }
        RnFlowLog.debug("编排", "宿主前置校验通过")
        startLoadRnPage(pageRequest)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(KEY_SCENE_ID, sceneId) // 重建后复用同一 sceneId
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        Log.i(
            "DratanexRnFlow",
            "[编排] onDestroy: sceneId=$sceneId, isFinishing=$isFinishing, 回收 scene 与版本引用"
        )
        // Cancelling first stops an unfinished load from mounting a fragment or acquiring an
        // engine after the activity is torn down.
        loadJob?.cancel()
        super.onDestroy()
        // 注销 scene 会话并释放其 capability 绑定
        Log.d("DratanexRnFlow", "[Scene] 注销会话: $sceneId（释放 capability 绑定）")
        // remove returns null when no session was ever registered, for example when loading failed
        // early, and then nothing is released.
        RnSceneRegistry.sessions.remove(sceneId)?.release()
        // 仅真退出 Activity 才通知页面退出；配置变更重建（isFinishing=false）不计。
        val target = bundle
        if (isFinishing && target != null) {
            RnBundleManager.notifyPageExited(applicationContext, target.moduleId, target.version)
        }
        val currentEngine = engine
        if (currentEngine != null) {
            // The host is told about the destroy before the pool reference is released by module
            // id.
            currentEngine.onHostDestroy(this)
            moduleId?.let { EngineReleaser.releaseEngine(it) }
        }
        engine = null
        moduleId = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Converting to a list and back gives the listener a plain Array<String> copy. The
        // listener is then cleared, so each request delivers at most one result.
        permissionListener?.onRequestPermissionsResult(requestCode, permissions.toList().toTypedArray(), grantResults)
        permissionListener = null
    }

    override fun requestPermissions(permissions: Array<String>, requestCode: Int, listener: PermissionListener?) {
        permissionListener = listener
        // The result comes back through onRequestPermissionsResult, which forwards it to the
        // stored listener.
        ActivityCompat.requestPermissions(this, permissions, requestCode)
    }

    override fun invokeDefaultOnBackPressed() {
        finish()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // 配置变更后由页面 UI 提供方重新应用到当前 Activity
        val renew = DratanexRnSdk.pageUiProvider ?: error(PAGE_UI_PROVIDER_REQUIRED)
        // Runs the same prepare step as onCreate so the provider can adjust the UI to the new
        // configuration without recreating the activity.
        renew.prepare(this)
    }

    /** 回退后同会话自动重载一次；已重载过则返回 false，由调用方转错误页。 */
    override fun requestAutoReload(): Boolean {
        val count = autoReloadCount
        // Worked case: the first call sees 0, stores 1, reloads and returns true; the next call
        // sees 1 and returns false.
        if (count >= 1) {
            Log.w("DratanexRnFlow", "[编排] 自动重载达上限($count)，转错误页", null)
            Log.w("DratanexRnActivity", "auto reload capped at $autoReloadCount")
            return false
        }
        autoReloadCount = count + 1
        Log.i("DratanexRnFlow", "[编排] 回退后自动重载: 第 $autoReloadCount 次（同会话重新加载）")
        Log.i("DratanexRnActivity", "auto reload after rollback, attempt=$autoReloadCount")
        // The reload reuses the same pageRequest and sceneId, so the session registered under that
        // id is replaced in mountRnPage.
        startLoadRnPage(pageRequest)
        return true
    }

    override fun onLoadFailed(reason: String) {
        showErrorPage("RN_LOAD_FAILED", reason)
    }

    override fun onPageReady() {
        // Posted to the UI thread because the ready callback may come from another thread.
        runOnUiThread { DratanexRnSdk.pageUiProvider?.hideLoading(this) }
    }

    fun startLoadRnPage(request: RnPageRequest) {
        RnFlowLog.info("编排", "startLoadRnPage: moduleId=${request.moduleId}（bundle解析 → scene注册 → 容器挂载）")
        // Checked on every load, not only in onCreate, because reloads also pass through here.
        if (EngineReleaser.application == null || EngineReleaser.registry == null) {
            Log.e("DratanexRnFlow", "[编排] SDK 未初始化，落错误页", null)
            showErrorPage("RN_SDK_NOT_INITIALIZED", SDK_NOT_INITIALIZED)
            return
        }
        Log.d("DratanexRnActivity", "showLoading")
        // Loading is shown before the old job is cancelled; the new job or its error path later
        // replaces it.
        runOnUiThread { DratanexRnSdk.pageUiProvider?.showLoading(this) }
        loadJob?.cancel()
        // Exceptions from error(), require() and getOrThrow() inside the coroutine arrive here.
        // Cancellation from loadJob.cancel() does not reach this handler, so a replaced load shows
        // no error page.
        val handler = CoroutineExceptionHandler { _, e ->
            val message = "加载失败，落错误页: ${e.message}"
            Log.e("DratanexRnFlow", "[编排] $message", e)
            Log.e("DratanexRnActivity", "startLoadRnPage failed", e)
            showErrorPage("RN_LOAD_FAILED", e.message ?: "load_failed")
        }
        loadJob = lifecycleScope.launch(handler) {
            val start = System.currentTimeMillis()
            // Resolution has to finish before mounting because mountRnPage reads componentName,
            // engineSpec and target from the plan.
            val plan = resolveLoadPlan(request)
            mountRnPage(plan)
            Log.i(
                "DratanexRnFlow",
                "[编排] 编排完成: bundle解析 + scene注册 + 引擎申请 + 容器挂载，总耗时 ${System.currentTimeMillis() - start}ms"
            )
        }
    }

    private suspend fun resolveLoadPlan(request: RnPageRequest): RnPageLoadPlan {
        if (EngineReleaser.registry == null) error(SDK_NOT_INITIALIZED)
        // Clearing first keeps a target from an earlier managed load from surviving a reload that
        // now uses an explicit path or fails.
        bundle = null
        val explicitBundlePath = request.bundleFilePath
        val open = when {
            // A blank path such as "  " counts as absent and falls back to managed loading.
            explicitBundlePath != null && !explicitBundlePath.isBlank() -> RnPageLaunchMode.EXPLICIT_BUNDLE
            else -> RnPageLaunchMode.MANAGED
        }
        RnFlowLog.info("编排", "打开形态解析: $open（优先级 Metro调试 > 显式路径 > 受管加载, debug=false）")
        return when (open) {
            RnPageLaunchMode.METRO_DEBUG -> {
                if (EngineReleaser.application == null || EngineReleaser.registry == null) error(SDK_NOT_INITIALIZED)
                val normalizedMetroHost = request.metroDebugHost
                    ?.trim()
                    ?.takeIf { it.isNotEmpty() }
                    ?.let { if (it.contains(':')) it else "$it:8081" }
                if (normalizedMetroHost != null) {
                    Log.w("DratanexRnRuntime", "Metro debug host ignored on non-debug build: $normalizedMetroHost")
                }
                error("Metro debug host unavailable")
            }
            RnPageLaunchMode.EXPLICIT_BUNDLE -> {
                RnPageLoadPlan(
                    mode = RnPageLaunchMode.EXPLICIT_BUNDLE,
                    componentName = request.componentName ?: request.moduleId,
                    engineSpec = EngineLaunchSpec(
                        jsBundleFilePath = explicitBundlePath,
                        metroDebug = false
                    ),
                    target = null
                )
            }
            RnPageLaunchMode.MANAGED -> {
                RnFlowLog.info("编排", "受管加载: 调用 RnBundleManager.getBundlePath(${request.moduleId})")
                val params = request.bundleResolveParams
                // 只透传非空白的解析参数
                val resolveParams = params.keySet().mapNotNull { key ->
                    params.get(key)?.toString()?.takeIf { !it.isBlank() }?.let { key to it }
                }.toMap()
                val resolved = RnBundleManager.getBundlePath(
                    applicationContext,
                    request.moduleId,
                    resolveParams
                ).getOrThrow()
                resolved.finishManaged(request)
            }
        }
    }

    private fun RnBundleTarget.finishManaged(request: RnPageRequest): RnPageLoadPlan {
        // Records the target so onDestroy can report an exit for this module and version.
        bundle = this
        Log.i(
            "DratanexRnFlow",
            "[编排] bundle 解析完成: version=$version, component=$componentName, pcVersion=$productConfigVersion, path=$bundleAbsolutePath"
        )
        return RnPageLoadPlan(
            mode = RnPageLaunchMode.MANAGED,
            componentName = request.componentName ?: componentName,
            engineSpec = EngineLaunchSpec(
                jsBundleFilePath = bundleAbsolutePath,
                metroDebug = false
            ),
            target = this
        )
    }

    private suspend fun mountRnPage(plan: RnPageLoadPlan) {
        val request = pageRequest
        val target = plan.target
        // The previous page and engine are removed before any new session or engine is set up, so
        // only one fragment occupies the container.
        unmountCurrentRnPageForReload()
        val runtimeModuleId = request.moduleId
        val componentName = plan.componentName
        // Explicit bundle loads have no target, so their version is the empty string.
        val bundleVersion = target?.version.orEmpty()
        val sceneId = sceneId
        val reservedExtras = SceneConfig.RESERVED
        // Reserved scene keys are dropped from the caller's props here, because putAll below runs
        // after the dratanex* entries and would otherwise overwrite them.
        val controllerConfig = buildMap<String, Any?> {
            request.initialProps.keySet().forEach { key ->
                if (key !in reservedExtras) put(key, request.initialProps.get(key))
            }
        }
        val collidedKeys = controllerConfig.keys.filter { it in reservedExtras }
        require(collidedKeys.isEmpty()) {
            "launchContext extras cannot override reserved keys: ${collidedKeys.joinToString()}"
        }
        // Scene config holds the four dratanex* keys plus the caller's remaining props.
        val sceneConfig = SceneConfig(
            buildMap {
                put("dratanexSceneId", sceneId)
                put("dratanexModuleId", runtimeModuleId)
                put("dratanexComponentName", componentName)
                put("dratanexBundleVersion", bundleVersion)
                putAll(controllerConfig)
            }
        )
        // Without a bridge provider the session gets empty handler and capability maps instead of
        // failing.
        val handlers = DratanexRnSdk.bridgeProvider?.createHandlers(sceneConfig).orEmpty()
        val capabilities =
            DratanexRnSdk.bridgeProvider?.createCapabilities(this@DratanexRnActivity).orEmpty()
        val extras = buildMap<String, String> {
            put("moduleId", request.moduleId)
            put("componentName", plan.componentName)
            put("launchMode", plan.mode.name)
            put("bundleVersion", target?.version.orEmpty())
            put("bundleFilePath", plan.engineSpec.jsBundleFilePath.orEmpty())
        }
        val session = MelviZaSession(sceneId, sceneConfig, handlers, capabilities, extras)
        Log.d("DratanexRnFlow", "[Scene] 注册会话: $sceneId（module=${sceneConfig["dratanexModuleId"].orEmpty()}）")
        // Reusing sceneId across reloads means put replaces the previous session, which is
        // released here so its capability bindings do not leak.
        val previous = RnSceneRegistry.sessions.put(sceneId, session)
        if (previous != null && previous !== session) {
            Log.w("RnSceneRegistry", "scene replaced: $sceneId")
            previous.release()
        }
        Log.i(
            "DratanexRnFlow",
            "[编排] scene 注册: sceneId=$sceneId, handlers=${handlers.keys}, capabilities=${capabilities.keys}"
        )
        val application = EngineReleaser.application ?: error(SDK_NOT_INITIALIZED)
        val registry = EngineReleaser.registry ?: error(SDK_NOT_INITIALIZED)
        val spec = plan.engineSpec
        Log.i(
            "DratanexRnFlow",
            "[引擎] 申请引擎: module=$runtimeModuleId, spec=${spec.resolveBundleUrl()}, arch=bridgeless"
        )
        // The lambda tells the pool how to create a React host through the registry, using the
        // spec the pool passes in as it.
        val reactHost = EnginePool.acquire(runtimeModuleId, spec) {
            registry.createReactHost(application, runtimeModuleId, it)
        }
        // Stored together with moduleId so that unmount and onDestroy can release this engine by
        // the same key.
        this.engine = reactHost
        moduleId = request.moduleId
        // This copies the caller's props, then the dratanex* keys are written after the copy, so
        // they win over any caller entry with the same name.
        val initialProps = Bundle(request.initialProps).apply {
            putString("dratanexSceneId", this@DratanexRnActivity.sceneId)
            putString("dratanexModuleId", request.moduleId)
            putString("dratanexComponentName", plan.componentName)
            putString("dratanexBundleVersion", target?.version.orEmpty())
            val productConfigJson = target?.productConfig
            if (productConfigJson != null) {
                // Invalid JSON or a non-object root is only logged: cloundConfig is left out and
                // the page still mounts.
                runCatching {
                    val parsed = JsonParser.parseString(productConfigJson)
                    require(parsed.isJsonObject) { "JSON root must be an object" }
                    JsonBundleConverter.convertJsonObject(parsed.asJsonObject)
                }.onSuccess { config ->
                    putBundle("cloundConfig", config)
                }.onFailure { t ->
                    Log.e("DratanexRnFlow", "[编排] 云端产品配置不是合法 JSON 对象，取消下发 cloundConfig", t)
                }
            }
        }
        // 日志单条长度有限，分段输出
        val chunks = describeBundleForLog(initialProps).chunked(3000)
        chunks.forEachIndexed { index, chunk ->
            Log.i("DratanexRnFlow", "[编排] 最终传给 RN 的 initialProps [${index + 1}/${chunks.size}]: $chunk")
        }
        val frg = RnContainerFragment()
        frg.arguments = Bundle().apply {
            putString("arg_component_name", plan.componentName)
            // Uses the bundle target's module id, which is empty for explicit bundle loads, unlike
            // runtimeModuleId, which always comes from the request.
            putString("arg_module_id", target?.moduleId.orEmpty())
            putString("arg_bundle_version", target?.version.orEmpty())
            putString("arg_scene_id", sceneId)
            putBundle("arg_launch_options", initialProps)
        }
        // The fragment gets the engine through this provider instead of through its arguments,
        // because a React host cannot be stored in a Bundle.
        frg.engineProvider = { reactHost }
        // commitNow adds the fragment synchronously, so it is attached before fragment is assigned
        // and before a later unmount checks isAdded.
        supportFragmentManager.commitNow {
            add(R.id.rnFrameContainer, frg)
        }
        fragment = frg
        Log.i(
            "DratanexRnFlow",
            "[编排] 容器挂载: component=${plan.componentName}, managed=${target != null}, " +
                "version=${target?.version.orEmpty()}"
        )
    }

    fun injectPageView(targetContainerId: Int, pageRoot: View) {
        // Fails with IllegalStateException for a view that is already attached elsewhere, because
        // addView would reject it anyway.
        check(pageRoot.parent == null) { "Injected RN page UI must not already have a parent." }
        // Returns without doing anything if the activity layout has no such FrameLayout.
        val c = findViewById<FrameLayout?>(targetContainerId) ?: return
        c.removeAllViews()
        // -1 is MATCH_PARENT for both width and height, so the injected view fills the container;
        // bringToFront then draws the container above its siblings.
        c.addView(pageRoot, FrameLayout.LayoutParams(-1, -1))
        c.visibility = View.VISIBLE
        c.bringToFront()
    }

    fun hideInjectedView(targetContainerId: Int) {
        val c = findViewById<FrameLayout?>(targetContainerId) ?: return
        c.visibility = View.GONE
        // Hidden first, then emptied, so the removed views can later be injected again without the
        // parent check failing.
        c.removeAllViews()
    }

    private suspend fun unmountCurrentRnPageForReload() {
        val oldFragment = fragment
        val oldModuleId = moduleId
        // Nothing is mounted on the first load, so this returns early without touching the
        // fragment manager.
        if (oldFragment == null && oldModuleId == null) return

        Log.i("DratanexRnFlow", "[编排] 重载卸载旧页面: Fragment 同步移除 → 等待 Surface stop/detach")
        // The surface is read before removal, while the old fragment still refers to it.
        val oldFragmentView = oldFragment?.surface
        if (oldFragment != null && oldFragment.isAdded) {
            // Removed only if it is still added, because removing a fragment that is not attached
            // would have no effect.
            supportFragmentManager.commitNow { remove(oldFragment) }
        }
        fragment = null
        oldFragmentView?.attach()
        // Releases the old engine by the module id it was acquired under, before mountRnPage
        // acquires a new one.
        oldModuleId?.let { EngineReleaser.releaseEngine(it) }
        engine = null
        moduleId = null
        Log.i("DratanexRnFlow", "[编排] 重载卸载旧页面完成: Surface 已停止，旧引擎引用已释放")
    }

    fun showErrorPage(errorCode: String?, errorMsg: String) {
        Log.w("DratanexRnActivity", "showErrorPage errorCode=$errorCode, errorMsg=$errorMsg")
        // Posted to the UI thread because the coroutine exception handler may call this off the
        // main thread. pageListener lets the error UI close the page or reload it.
        runOnUiThread { DratanexRnSdk.pageUiProvider?.showError(this, errorCode, errorMsg, pageListener) }
    }

    companion object {

        /**
         * Required; onCreate throws if this extra is missing.
         */
        const val EXTRA_MODULE_ID = "com.dratanex.rncore.extra.RN_MODULE_ID"
        const val EXTRA_COMPONENT_NAME = "com.dratanex.rncore.extra.RN_COMPONENT_NAME"
        const val EXTRA_INITIAL_PROPS = "com.dratanex.rncore.extra.RN_INITIAL_PROPS"
        /** 透传给 [RnBundleManager.getBundlePath] 的包解析参数，空白值会被忽略。 */
        const val EXTRA_BUNDLE_RESOLVE_PARAMS = "com.dratanex.rncore.extra.RN_BUNDLE_RESOLVE_PARAMS"
        /**
         * When set and not blank, this path bypasses RnBundleManager and no managed target is
         * recorded.
         */
        const val EXTRA_BUNDLE_FILE_PATH = "com.dratanex.rncore.extra.RN_BUNDLE_FILE_PATH"
        const val EXTRA_METRO_DEBUG_HOST = "com.dratanex.rncore.extra.RN_METRO_DEBUG_HOST"
        /**
         * Saved in onSaveInstanceState and read in onCreate, so the sceneId stays the same across
         * recreation.
         */
        private const val KEY_SCENE_ID = "com.dratanex.rncore.state.SCENE_ID"
        private const val PAGE_UI_PROVIDER_REQUIRED =
            "RN page UI provider is required. Call DratanexRnSdk.setPageUiProvider(provider) before opening the default container."
        private const val SDK_NOT_INITIALIZED = "请先调用 DratanexRnSdk.init(application, config) 完成初始化。"
    }
}
