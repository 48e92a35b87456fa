package com.dratanex.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import com.dratanex.bridge.transport.RnBridgePackage
import com.dratanex.bridge.transport.TransportRegistry
import com.dratanex.bundle.RnBundleManager
import com.dratanex.iot.connect.rn.AssetBundleProvider
import com.dratanex.rnenv.RnEnvironmentNewArch
import com.dratanex.rnmodule.bridge.DratanexAppBridgeProvider
import perf.RnPerfLogger
import app.caldatro.EngineReleaser
import java.util.concurrent.ConcurrentHashMap

/**
 * Core RN SDK entry: runtime initialization, opening [DratanexRnActivity] and binding bundle update providers.
 *
 * RN 核心 SDK 入口：运行时初始化、打开 [DratanexRnActivity]、绑定包更新 provider。
 */
object DratanexRnSdk {

    /**
     * Page UI provider; must be set before [openPage].
     *
     * 页面 UI provider；须在 [openPage] 之前设置。
     */
    @Volatile
    var pageUiProvider: RnPageUiProvider? = null

    /** Global registry: moduleId → default initial props source. | moduleId → 默认初始 props 来源。 */
    @JvmField
    val initialPropsRegistry = ConcurrentHashMap<String, RnLoadedPage>()

    // ==================== Init | 启动初始化 ====================

    /**
     * SDK bootstrap: stores the runtime configuration, clears the leftover Metro debug host, initializes the RN
     * environment and reserves the builtin bridge module names.
     *
     * SDK 启动：写入运行配置、清除 Metro 残留、初始化 RN 环境并保留内置 bridge 模块名。
     */
    fun initialize(
        application: Application,
        delegate: RnDefaultDelegate,
    ) {
        RnPerfLogger.info(
            "SDK",
            "init: debug=false, hermes=true, newArch=true, jsMain=${delegate.jsMain}",
        )
        RnPerfLogger.info("引擎", "runtime init: ① 写入运行配置、清 Metro 残留")
        EngineReleaser.application = application
        EngineReleaser.registry = delegate
        // Removes the "debug_http_host" key so a Metro host saved earlier is not picked up;
        // apply() writes asynchronously.
        PreferenceManager.getDefaultSharedPreferences(application)
            .edit()
            .remove("debug_http_host")
            .apply()
        RnEnvironmentNewArch.initialize(application)
        RnPerfLogger.info("引擎", "runtime init: ② rn-env SoLoader/新架构/注册库初始化完成")
        // Builtin names must not collide with already registered business modules.
        val builtInNames: Collection<String> = RnBridgePackage.BUILTIN_MODULE_NAMES
        // Check and reservation run in one hold of TransportRegistry.lock, so no other holder of
        // that lock can act between a name's check and its reservation.
        synchronized(TransportRegistry.lock) {
            for (builtInName in builtInNames) {
                // A conflict throws IllegalArgumentException; names reserved earlier in the loop
                // stay reserved.
                require(!TransportRegistry.sessions.containsKey(builtInName)) {
                    "Builtin bridge module name conflicts with a registered business module: $builtInName"
                }
                TransportRegistry.subscribedKeys.add(builtInName)
            }
        }
    }

    // ==================== Open page | 打开 RN 页面 ====================

    /**
     * Starts [DratanexRnActivity] with forwarded [RnPageRequest] extras.
     *
     * 将 [RnPageRequest] 字段写入 Intent 后打开 [DratanexRnActivity]。
     *
     * @param context Caller context; non-Activity adds [Intent.FLAG_ACTIVITY_NEW_TASK]. / 调用上下文；非 Activity 时加 FLAG_ACTIVITY_NEW_TASK。
     * @param request Open-page request. / 打开页请求。
     */
    fun openPage(context: Context, request: RnPageRequest) {
        // Fails before any Intent is built or started.
        if (pageUiProvider == null) {
            throw IllegalStateException(
                "RN page UI provider is required. Call DratanexRnSdk.setPageUiProvider(provider) before openPage().",
            )
        }
        Log.i(
            "DratanexRnFlow",
            "[SDK] " + "openPage: moduleId=${request.moduleId}, component=${request.componentName}, bundlePath=${request.bundleFilePath}, metro=${request.metroDebugHost}",
        )

        val intent = Intent(context, DratanexRnActivity::class.java).apply {
            putExtra("com.dratanex.rncore.extra.RN_MODULE_ID", request.moduleId)
            request.componentName?.let { putExtra("com.dratanex.rncore.extra.RN_COMPONENT_NAME", it) }
            request.bundleFilePath?.let { putExtra("com.dratanex.rncore.extra.RN_BUNDLE_FILE_PATH", it) }
            request.metroDebugHost?.let { putExtra("com.dratanex.rncore.extra.RN_METRO_DEBUG_HOST", it) }
            putExtra("com.dratanex.rncore.extra.RN_INITIAL_PROPS", buildMergedInitialProps(request))
            // Shallow copy, so later top-level changes to the request's Bundle do not reach the
            // Intent.
            putExtra("com.dratanex.rncore.extra.RN_BUNDLE_RESOLVE_PARAMS", Bundle(request.bundleResolveParams))
        }
        // Starting an Activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    /**
     * Registry props form the base and explicit props overwrite them by top-level key. For
     * example, registry {theme=dark, id=1} plus explicit {id=2} gives {theme=dark, id=2}. Nested
     * Bundles are replaced whole, not merged.
     */
    private fun buildMergedInitialProps(request: RnPageRequest): Bundle {
        val explicitProps = request.initialProps
        val provider = initialPropsRegistry[request.moduleId]
        if (provider == null) {
            Log.d(
                "DratanexRnFlow",
                "[SDK] " + "参数组装: ${request.moduleId} 无初始化模块，直接使用显式 props",
            )
            // Copied even without a registry entry, so the Intent never holds the caller's
            // top-level Bundle.
            return Bundle(explicitProps)
        }
        Log.d(
            "DratanexRnFlow",
            "[SDK] " + "参数组装: ${request.moduleId} 合并初始化模块默认 props（同名以显式传入为准）",
        )
        // Registry props are fetched anew on every openPage call.
        val core = provider.initialProps()
        return Bundle(core).apply {
            putAll(explicitProps)
        }
    }

    // ==================== Binding | 绑定同步 ====================

    /**
     * Binds [provider] as the bundle update provider of [moduleId].
     *
     * 将 [provider] 绑定为 [moduleId] 的包更新 provider。
     *
     * @param moduleId Module id; must not be blank. / 模块 id，不能为空白。
     * @param provider Provider for the module. / 该模块的包 provider。
     */
    fun setBundleUpdateProvider(moduleId: String, provider: AssetBundleProvider) {
        Log.i(
            "DratanexRnFlow",
            "[SDK] " + "setBundleUpdateProvider: moduleId=$moduleId, provider=${provider.javaClass.simpleName}",
        )
        // Runs after the log line, so a blank moduleId is still logged, then throws before
        // anything is stored.
        require(moduleId.isNotBlank()) { "moduleId must not be blank." }
        RnBundleManager.registerUpdateProvider(moduleId, provider)
    }

    /** Provider of the per-scene bridge handlers and capabilities, read when a page mounts. */
    @Volatile
    var bridgeProvider: DratanexAppBridgeProvider? = null

    fun registerBridgeProvider(provider: DratanexAppBridgeProvider) {
        bridgeProvider = provider
    }
}
