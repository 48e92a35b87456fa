/*
 * Manages hot-updated React Native bundles for each module and keeps a per-module health.json that
 * records the current version, a last-healthy anchor, crash counts and a blacklist. getBundlePath
 * first applies app-version migration and a startup-window crash backfill to that record. It then
 * picks a local version (current, else the anchor) and either asks the registered BundleLoader for
 * an update or blocks on a download. Installed versions start PENDING: markBundleHealthy schedules
 * commitHealthy, which marks the version HEALTHY and prunes other directories, while
 * reportBundleLoadFailed and expired startup windows count crashes, blacklist, roll back or mark
 * BAD. Every read-modify-write of a module's record runs under that module's Mutex, and
 * writeHealth is the only writer of health.json.
 */
package com.dratanex.bundle

import android.content.Context
import android.os.Build
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import perf.RnPerfLogger
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * RN 热更管理。
 *
 * 对外：按模块取 bundle 路径、就绪回执、页面退出回报、加载失败回报。
 * 内部：health.json 原子落盘、本地版本解析（current → 锚点）、更新检查与安装、
 * 崩溃计数 / 拉黑 / 回退锚点、版本目录与配置目录清理。
 *  - RN 版本与 productConfig 版本分别比较
 *  - RN 版本未变但 productConfig 变化时，仅落盘并切换 productConfig，不拉 zip
 *  - productConfig 落盘 configs/{productCode}/{publishedVersionNo}.json
 *  - 同一模块的解析、记账、清理都在同一把 mutex 内串行
 */
object RnBundleManager {

    /** moduleId → 更新提供器 */
    private val updateProviders = ConcurrentHashMap<String, BundleLoader>()

    /**
     * Overwrites any provider already registered for the moduleId. With no provider, checkUpdate
     * keeps the local version and blockingInstall throws, so a module with nothing installed
     * cannot load until its provider is registered.
     */
    fun registerUpdateProvider(moduleId: String, provider: BundleLoader) {
        updateProviders[moduleId] = provider
    }

    private const val TAG = "RnBundleManager"

    /** 流程日志 tag */
    private const val FLOW_TAG = "SampleRnFlow"

    /** 启动窗时长（ms）：PENDING 版本距 firstLaunchAt 超过此时长仍未确认健康，按一次崩溃补记 */
    private const val STARTUP_WINDOW_MS = 10_000L

    /** 崩溃计数拉黑阈值 */
    private const val P = 2

    /** 黑名单最多保留的版本数 */
    private const val BAD_VERSIONS_CAP = 20

    /**
     * Compared against HealthRecord.health throughout; the other states this object writes,
     * "HEALTHY" and "BAD", appear as inline literals.
     */
    private const val HEALTH_PENDING = "PENDING"

    /**
     * The RnBundleInstaller object, used here for install and for verifyVersionDir, which returns
     * a manifest or null for a version directory.
     */
    private val bundleDownloader = RnBundleInstaller
    /**
     * Supplies every timestamp written into the record (savedAt, firstLaunchAt, lastHealthyAt) and
     * the "now" in isStartupWindowExpired, so those comparisons share one time base.
     */
    private val clock: () -> Long = { System.currentTimeMillis() }

    /** 当前 App 版本（versionName-versionCode），用于 W7 版本迁移判断 */
    private val appVersionProvider: (Context) -> String = ::defaultAppVersion

    /** 模块级串行锁 */
    private val mutexes = ConcurrentHashMap<String, Mutex>()

    /** 模块级健康确认计时任务 */
    private val healthCheckJobs = ConcurrentHashMap<String, Job>()

    /** 模块静默安装任务：避免 OPTIONAL 重复拉起 */
    private val silentInstallJobs = ConcurrentHashMap<String, Job>()

    /**
     * SupervisorJob keeps a failing health timer or silent install from cancelling the other jobs
     * in this scope; the IO dispatcher suits their file writes.
     */
    private val scope =
        CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Yields e.g. "2.3.1-45" for versionName 2.3.1 and code 45. Any exception yields an empty
     * string, and resolveLocked skips migration for a blank value, so a failed read never wipes
     * the record.
     */
    private fun defaultAppVersion(context: Context): String =
        runCatching {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            // longVersionCode exists from API 28; older devices read the deprecated Int
            // versionCode widened to Long so both branches give a Long.
            val code =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode
                else @Suppress("DEPRECATION") info.versionCode.toLong()
            "${info.versionName}-$code"
        }.getOrElse {
            Log.w(TAG, "read app version failed, skip W7 check", it)
            ""
        }

    /**
     * The ConcurrentMap getOrPut stores only the first Mutex for a key, so all callers share one
     * lock per module. Mutex is not reentrant: code already holding it must not lock again, which
     * is why the OPTIONAL install launches a new coroutine instead.
     */
    private fun getMutex(moduleId: String): Mutex = mutexes.getOrPut(moduleId) { Mutex() }

    // ==================== 对外方法 ====================

    /** 取本地可用 bundle（本地无可用版本时阻塞下载安装），结果以 Result 返回 */
    suspend fun getBundlePath(
        context: Context,
        moduleId: String,
        args: Map<String, String>,
    ): Result<RnBundleTarget> =
        withContext(Dispatchers.IO) {
            // Any exception, such as RnBundleException from blockingInstall or a missing product
            // config, becomes Result.failure instead of escaping to the caller.
            runCatching {
                // Taken before the lock is acquired, so the cost logged at the end includes time
                // spent waiting on the module mutex.
                val t0 = System.currentTimeMillis()
                getMutex(moduleId).withLock {
                    resolveLocked(context, moduleId, args, t0)
                }
            }
        }

    /** 就绪回执：启动 5000ms 存活计时，期间未被取消则提交健康确认 */
    @JvmStatic
    fun markBundleHealthy(context: Context, moduleId: String, version: String) {
        Log.i(FLOW_TAG, "[健康] 就绪回执: $moduleId/$version，启动 5000ms 存活计时（不落盘）")
        // Holding the application context keeps the delayed job from referencing an Activity; the
        // fallback covers a null applicationContext.
        val ctx = context.applicationContext ?: context
        // Only the latest receipt per module may commit. notifyPageExited and
        // reportBundleLoadFailed also cancel this job, so a page that exits or fails within the
        // delay never gets its version committed.
        healthCheckJobs[moduleId]?.cancel()
        // The finished job is left in the map; a later cancel on a completed job has no effect.
        healthCheckJobs[moduleId] = scope.launch {
            // This in-memory survival window is separate from STARTUP_WINDOW_MS, which is checked
            // against the persisted firstLaunchAt on the next resolve.
            delay(5000L)
            Log.i(FLOW_TAG, "[健康] 存活窗满(5000ms)无崩溃: $moduleId/$version，开始提交健康确认")
            // commitHealthy takes the module lock itself, so it waits for any resolve or failure
            // report in progress.
            commitHealthy(ctx, moduleId, version)
        }
    }

    /** 页面退出：取消存活计时；当前版本仍 PENDING 时清启动窗 */
    @JvmStatic
    fun notifyPageExited(context: Context, moduleId: String, version: String) {
        val ctx = context.applicationContext ?: context
        // The lock is taken in a coroutine so callers on the main thread do not suspend; the
        // survival timer is cancelled when this coroutine runs, not at the moment of the call.
        scope.launch {
            onPageExited(ctx, moduleId, version)
        }
    }

    /**
     * 上报 bundle 加载失败，立即计入崩溃计数，触发 W4 阈值/回退/拉黑决策。
     *
     * @return 是否需要重新加载（已回退到锚点，或当前版本仍可用）
     */
    suspend fun reportBundleLoadFailed(
        context: Context,
        moduleId: String,
        version: String,
        reason: String,
    ): Boolean {
        // Uses the application context, the same as the other public entry points.
        val ctx = context.applicationContext ?: context
        // Cancelled before waiting for the lock, so a timer still in its delay cannot commit the
        // version being reported as failed.
        healthCheckJobs[moduleId]?.cancel()
        return getMutex(moduleId).withLock {
            val dir = getModuleHealthDir(ctx, moduleId)
            // Without a record there is nothing to count against, so the method returns false and
            // writes nothing.
            val record =
                HealthRecordStore.readHealthRecord(BundlePaths.healthFile(dir)) ?: run {
                    return@withLock false
                }
            Log.w(FLOW_TAG, "[健康] W4 崩溃回执: $moduleId/$version, reason=$reason")
            Log.w(
                TAG,
                "reportBundleLoadFailed module=$moduleId version=$version reason=$reason"
            )
            // The first element is dropped; the flag is true after a rollback to the anchor or
            // when an older version was blacklisted while current is still usable. Example: two
            // reports for "1.2" with no prior count give count 1 (false), then count 2, which
            // reaches P and blacklists it.
            val (_, badRecorded) = applyFailureLocked(dir, record, version)
            badRecorded
        }
    }

    /**
     * 存活确认成功：当前 PENDING 版本标 HEALTHY（可作回退锚点）并清其崩溃计数，随后清理多余目录；
     * 非当前版本只清其崩溃计数。
     */
    suspend fun commitHealthy(context: Context, moduleId: String, servedVersion: String) {
        // Uses the application context so the commit does not hold onto the caller's context.
        val ctx = context.applicationContext ?: context
        val mutex = getMutex(moduleId)
        mutex.withLock {
            val dir = getModuleHealthDir(ctx, moduleId)
            val record = HealthRecordStore.readHealthRecord(BundlePaths.healthFile(dir))
            if (record == null) {
                Log.w(FLOW_TAG, "[健康] 健康提交跳过: $moduleId/$servedVersion 无健康记录")
                return
            }
            // Promotion needs both a matching version and PENDING state. If a silent install has
            // since switched current to a newer version, the served version is old and falls to
            // the branch below.
            if (record.currentVersion == servedVersion && record.health == HEALTH_PENDING) {
                Log.i(
                    FLOW_TAG,
                    "[健康] ★ W3 健康提交: $moduleId/$servedVersion 正式标记 HEALTHY，崩溃计数清零，可作回退锚点"
                )
                // Removing servedVersion from crashCounts drops its key entirely; the returned
                // record carries the savedAt actually written.
                val converged =
                    writeHealth(
                        dir,
                        record.copy(
                            health = "HEALTHY",
                            lastHealthyAt = clock(),
                            crashCounts = record.crashCounts - servedVersion
                        )
                    )
                // Cleanup runs only after HEALTHY is on disk and uses that written record, so the
                // kept set is exactly {current, anchor} and their configs.
                cleanupStaleFiles(dir, converged)
            } else if (servedVersion in record.crashCounts) {
                Log.i(
                    FLOW_TAG,
                    "[健康] 旧版本健康回执: $moduleId/$servedVersion 仅清崩溃计数（current=${record.currentVersion}）"
                )
                // Only the count changes; current's health and firstLaunchAt stay as they were.
                writeHealth(
                    dir,
                    record.copy(
                        crashCounts = record.crashCounts - servedVersion
                    )
                )
            } else {
                Log.i(
                    FLOW_TAG,
                    "[健康] 健康提交跳过: $moduleId/$servedVersion 无需变更（current=${record.currentVersion}, health=${record.health}）"
                )
            }
        }
    }

    // ==================== 健康目录 ====================

    private fun getModuleHealthDir(context: Context, moduleId: String): File {
        // Everything for a module lives under filesDir/rn-bundles-health/{moduleId}: health.json,
        // one directory per version, configs/ and temp/.
        return File(File(context.filesDir, "rn-bundles-health"), moduleId)
    }

    // ==================== 落盘（原子写 health.json）====================

    /**
     * 写 health.json（tmp → fd.sync → rename 原子替换），写入时注入 savedAt=clock()。
     * 调用方须持同一把 mutex。
     */
    private fun writeHealth(dir: File, record: HealthRecord): HealthRecord {
        // Read once so the stored savedAt and the returned copy carry the same value.
        val now = clock()
        val gson = HealthRecordStore.gson
        val target = BundlePaths.healthFile(dir)
        // Creates the module directory on first write so the temp file can be opened.
        target.parentFile?.mkdirs()
        // Callers keep the returned value, so their in-memory record matches the bytes on disk,
        // savedAt included.
        val toSave = record.copy(savedAt = now)
        // 同目录 tmp → fd.sync 落盘 → rename 原子替换
        val tmp = File(target.parentFile, "${target.name}.tmp")
        tmp.outputStream().use { output ->
            output.write(gson.toJson(toSave).toByteArray(Charsets.UTF_8))
            output.flush()
            // Forces the bytes to storage before the rename, so the renamed file is not left short
            // if the process dies right after.
            output.fd.sync()
        }
        // renameTo reports failure by returning false rather than throwing. The temp file is
        // removed and IllegalStateException is raised, which getBundlePath turns into
        // Result.failure.
        if (!tmp.renameTo(target)) {
            tmp.delete()
            error("health.json rename failed: ${target.path}")
        }
        Log.d(
            FLOW_TAG,
            "[健康] health.json 落盘: current=${record.currentVersion}(${record.health}) " +
                "anchor=${record.lastHealthyVersion} bad=${record.badVersions} " +
                "crash=${record.crashCounts} updFail=${record.updateFailureCount}"
        )
        // The copy with savedAt, not the argument, is returned.
        return toSave
    }

    private suspend fun onPageExited(
        context: Context,
        moduleId: String,
        version: String,
    ) {
        // Converts again, so this method holds the application context even when called with
        // another context.
        val ctx = context.applicationContext ?: context
        // 先取消存活计时
        healthCheckJobs.remove(moduleId)?.cancel()
        val mutex = getMutex(moduleId)
        mutex.withLock {
            val dir = getModuleHealthDir(ctx, moduleId)
            // This return leaves onPageExited from inside the inline withLock, which still
            // releases the lock.
            val record =
                HealthRecordStore.readHealthRecord(BundlePaths.healthFile(dir)) ?: return
            // 正常退出仍 PENDING：仅清启动窗，PENDING 保留
            if (record.currentVersion == version &&
                record.health == HEALTH_PENDING &&
                record.firstLaunchAt > 0
            ) {
                Log.i(
                    FLOW_TAG,
                    "[健康] W2 配对清除: $moduleId/$version 正常退出仍 PENDING，清启动窗"
                )
                writeHealth(
                    dir,
                    record.copy(firstLaunchAt = 0)
                )
            }
        }
    }

    // ==================== 核心解析（本地 ready → 更新检查 → 阻塞下载兜底）====================

    private suspend fun resolveLocked(
        context: Context,
        moduleId: String,
        args: Map<String, String>,
        t0: Long,
    ): RnBundleTarget {
        // Created up front so later writes and version-directory checks have a parent.
        val moduleDir = getModuleHealthDir(context, moduleId)
        moduleDir.mkdirs()
        val healthFile = BundlePaths.healthFile(moduleDir)
        // An empty productCode means no product config is requested and none is required below.
        val requestProductCode = args["productCode"] ?: ""

        // 1. 读 health.json（无或损坏则为 null，按首次安装处理）
        val healthRaw = HealthRecordStore.readHealthRecord(healthFile)
        val healthMessage =
            if (healthRaw == null) {
                "health.json 不存在或损坏（首次安装或 W6 重建）"
            } else {
                "health.json: current=${healthRaw.currentVersion}(${healthRaw.health}) " +
                    "anchor=${healthRaw.lastHealthyVersion} bad=${healthRaw.badVersions} " +
                    "crash=${healthRaw.crashCounts} appVer=${healthRaw.appVersion}"
            }
        Log.d(FLOW_TAG, "[解析] $healthMessage")
        // 解析失败的 health.json 删除后按首次安装重建
        if (healthRaw == null && healthFile.exists()) {
            Log.w(TAG, "health.json corrupted, rebuild as first install: $moduleId")
            healthFile.delete()
        }

        // W7 App 版本迁移：锚点作废、当前版本降 PENDING、计数清零，黑名单保留
        val health: HealthRecord? = healthRaw?.let { record ->
            val current = appVersionProvider(context)
            // Example: a stored "2.3.1-45" against a current "2.4.0-50" migrates. A blank current
            // value, from a failed package lookup, never triggers migration.
            if (current.isNotBlank() && record.appVersion != current) {
                Log.w(
                    FLOW_TAG,
                    "[解析] W7 App 版本迁移: '${record.appVersion}' -> '$current'，" +
                        "锚点作废、当前版本降 PENDING 重走存活窗、计数清零（黑名单保留）"
                )
                Log.w(
                    TAG,
                    "app version changed '${record.appVersion}' -> '$current', migrate record (W7): ${record.moduleId}",
                )
                /**
                 * currentVersion and badVersions survive, so the current directory is still
                 * resolved, but it must pass a new survival window before it can become an anchor
                 * again.
                 */
                writeHealth(
                    moduleDir,
                    record.copy(
                        appVersion = current,
                        health = HEALTH_PENDING,
                        firstLaunchAt = 0,
                        lastHealthyAt = 0,
                        lastHealthyVersion = "",
                        lastHealthyProductConfigs = emptyList(),
                        crashCounts = emptyMap(),
                        updateFailureCount = 0,
                        updateFreezeUntil = 0,
                    )
                )
            } else {
                record
            }
        }

        // 1.5 启动窗超时补记崩溃
        val effectiveHealth = health?.let { applyStartupWindowGuard(moduleDir, it) }

        // 2. 本地版本解析：current → anchor
        val (workingHealth, local) =
            effectiveHealth?.let { resolveLocalVersion(moduleDir, it) }
                ?: (effectiveHealth to null)

        // 3. 有本地版本先检查更新；没有则阻塞下载安装
        val (finalHealth, current) =
            if (local != null) {
                // workingHealth is non-null here because a local version is only produced by
                // resolveLocalVersion from a record.
                checkUpdate(
                    context,
                    moduleDir,
                    moduleId,
                    workingHealth!!,
                    local,
                    args
                )
            } else {
                blockingInstall(
                    context,
                    moduleDir,
                    moduleId,
                    workingHealth,
                    args
                )
            }

        // 4. W2：PENDING 版本加载前先写 firstLaunchAt
        val servedHealth =
            if (finalHealth.health == HEALTH_PENDING) {
                Log.i(FLOW_TAG, "[解析] W2 加载发起: firstLaunchAt write-ahead（PENDING 版本 ${finalHealth.currentVersion}）")
                writeHealth(
                    moduleDir,
                    finalHealth.copy(firstLaunchAt = clock())
                )
            } else {
                finalHealth
            }

        // The path is built from the resolved or installed version; that directory was produced by
        // verifyVersionDir or by the install just performed.
        val bundleDir = BundlePaths.versionDir(moduleDir, current.version)
        val bundleFile = File(bundleDir, current.manifest.bundleRelPath)

        // The config is looked up only for the requested product, among the served record's
        // current configs.
        val productConfig = requestProductCode.takeUnless { it.isBlank() }
            ?.let { servedHealth.currentProductConfig(it) }
        val productConfigJson = productConfig?.let {
            val configFile = BundlePaths.configFile(
                it.productCode,
                it.publishedVersionNo,
                moduleDir,
            )
            // The record can list a config whose file is gone; failing here makes getBundlePath
            // return a failure rather than a bundle without its config.
            if (!configFile.isFile) {
                throw RnBundleException(
                    "Product config missing: ${it.productCode}/${it.publishedVersionNo}"
                )
            }
            configFile.readText(Charsets.UTF_8)
        }
        // Example: a request for product "A" while the current configs hold only "B" gives
        // productConfig null, and this throws.
        if (requestProductCode.isNotBlank() && productConfig == null) {
            throw RnBundleException("No product config for $requestProductCode at RN ${current.version}")
        }

        // Empty when no product was requested.
        val productConfigVersion = productConfig?.publishedVersionNo ?: ""
        val target =
            RnBundleTarget(
                moduleId = servedHealth.moduleId,
                version = current.version,
                componentName = current.manifest.componentName,
                bundleAbsolutePath = bundleFile.absolutePath,
                productCode = requestProductCode,
                productConfigVersion = productConfigVersion,
                productConfig = productConfigJson,
            )
        val cost = System.currentTimeMillis() - t0
        Log.i(
            FLOW_TAG,
            "[解析] getBundlePath 完成: version=${current.version}, component=${current.manifest.componentName}, " +
                "health=${servedHealth.health}, pcVersion=$productConfigVersion（总耗时 ${cost}ms）"
        )
        return target
    }

    /**
     * 检查远程更新（有本地版本时）。
     * 无 provider 直接返回；策略不可用、命中黑名单或强制更新安装失败时继续使用本地版本。
     */
    private suspend fun checkUpdate(
        context: Context,
        dir: File,
        moduleId: String,
        health: HealthRecord,
        local: LocalVersion,
        args: Map<String, String>,
    ): Pair<HealthRecord, LocalVersion> {
        // Without a provider the local version is served unchanged.
        val loader = updateProviders[moduleId] ?: return health to local
        Log.d(FLOW_TAG, "[解析] 检查更新: 本地版本 ${local.version}")
        // The local record is passed for the requested product, so the provider can compare it
        // with what is installed.
        val policy =
            try {
                loader.prepare(
                    context,
                    moduleId,
                    local = health.toLocalBundleInfo(
                        args["productCode"] ?: ""
                    )
                )
            } catch (t: Throwable) {
                Log.w(TAG, "fetchBundleUpdatePolicy failed, keep local: $moduleId", t)
                null
            }
        // 策略不可用按无更新处理，使用本地版本
        if (policy == null) {
            Log.i(FLOW_TAG, "[解析] 更新策略不可用（离线/接口错），兜成无更新，使用本地 ${local.version}")
            return health to local
        }
        val productConfigVersion = policy.productConfigVersion
        val updateType = policy.updateType
        val policyProductCode = policy.productCode
        val newVersion = policy.version
        val requestProductCode = args["productCode"] ?: ""

        // A policy for another product is ignored; a blank policy productCode passes this check.
        if (
            policyProductCode.isNotBlank() &&
            policyProductCode != requestProductCode
        ) {
            Log.w(
                TAG,
                "update policy product mismatch: request=$requestProductCode, policy=$policyProductCode",
            )
            return health to local
        }

        val currentPc = health.currentProductConfig(requestProductCode)
        // Example: policy "7" against a stored "6" is a change. With no stored config, orEmpty
        // gives "", so any non-blank policy version counts as changed.
        val pcChanged = productConfigVersion.isNotBlank() &&
            productConfigVersion != currentPc?.publishedVersionNo.orEmpty()

        // Same RN version with an unchanged config, NONE, or a blank version all keep the local
        // version.
        if (updateType == BundleUpdateType.NONE ||
            newVersion.isBlank() ||
            (newVersion == local.version && !pcChanged)
        ) {
            Log.i(
                FLOW_TAG,
                "[解析] 无更新（type=$updateType, remote=$newVersion），使用本地 ${local.version}"
            )
            return health to local
        }

        // RN 版本未变，仅 productConfig 变化 → 不拉 zip
        if (newVersion == local.version && pcChanged) {
            return try {
                installProductConfigOnly(dir, health, local, policy, loader)
            } catch (t: Throwable) {
                Log.w(TAG, "product config update failed, keep local: $moduleId/$requestProductCode", t)
                health to local
            }
        }

        // A blacklisted version is refused for both FORCE and OPTIONAL updates.
        if (health.badVersions.contains(newVersion)) {
            Log.w(
                FLOW_TAG,
                "[解析] 下发版本命中黑名单，拒装并停留本地: remote=$newVersion, local=${local.version}"
            )
            Log.w(
                TAG,
                "remote version blacklisted, keep local: $moduleId/$newVersion"
            )
            return health to local
        }

        return when (updateType) {
            BundleUpdateType.FORCE -> {
                Log.i(
                    FLOW_TAG,
                    "[安装] 强制更新: ${local.version} → $newVersion（阻塞下载）"
                )
                // On success the new PENDING version replaces local in this same call.
                try {
                    installVersion(
                        context,
                        dir,
                        moduleId,
                        health,
                        policy,
                        loader,
                    )
                } catch (t: Throwable) {
                    // installVersion's catch has already persisted the incremented failure count,
                    // so the record is re-read to avoid returning the stale one.
                    Log.w(TAG, "force update failed, keep local: $moduleId", t)
                    // installVersion 失败时已记了 updateFailureCount，重新读取落盘的记录
                    val reloadedHealth =
                        HealthRecordStore.readHealthRecord(BundlePaths.healthFile(dir)) ?: health
                    reloadedHealth to local
                }
            }

            // The local version is returned at once. The background job waits for the module
            // mutex, which this resolve holds until it returns, so the install starts afterwards
            // and is served by the next getBundlePath.
            BundleUpdateType.OPTIONAL -> {
                Log.i(
                    FLOW_TAG,
                    "[安装] 非强制更新: 先用本地 ${local.version}，后台静默安装 $newVersion"
                )
                // 已有活跃静默安装不重复拉起
                val existing = silentInstallJobs[moduleId]
                // A finished or cancelled job in the map is replaced; an active one means an
                // install is already queued for this module.
                if (existing == null || !existing.isActive) {
                    silentInstallJobs[moduleId] =
                        scope.launch {
                            getMutex(moduleId).withLock {
                                try {
                                    // The record is re-read under the lock rather than taken from
                                    // health, because resolveLocked writes firstLaunchAt after
                                    // this point.
                                    installVersion(
                                        context,
                                        dir,
                                        moduleId,
                                        HealthRecordStore.readHealthRecord(BundlePaths.healthFile(dir)),
                                        policy,
                                        loader,
                                    )
                                    // Removed on success and on failure alike, so the next
                                    // OPTIONAL policy can launch again.
                                    silentInstallJobs.remove(moduleId)
                                } catch (t: Throwable) {
                                    // The failure count was already written by installVersion, so
                                    // logging is all that remains.
                                    silentInstallJobs.remove(moduleId)
                                    Log.w(
                                        TAG,
                                        "silent update failed: $moduleId",
                                        t
                                    )
                                }
                            }
                        }
                }
                health to local
            }

            BundleUpdateType.NONE -> health to local
        }
    }

    /**
     * 本地无可用版本：同步阻塞下载安装。
     * 无 provider、策略不可用、远端无版本或远端版本已拉黑时抛 [RnBundleException]。
     */
    private suspend fun blockingInstall(
        context: Context,
        dir: File,
        moduleId: String,
        health: HealthRecord?,
        args: Map<String, String>,
    ): Pair<HealthRecord, LocalVersion> {
        Log.i(FLOW_TAG, "[安装] 本地无可用版本 → provider 阻塞下载安装")
        // Without a provider and without a local version there is no way to get a bundle.
        val loader = updateProviders[moduleId] ?: throw RnBundleException(
            "No available RN bundle: update provider not injected for $moduleId"
        )
        val policy =
            try {
                // A null local tells the provider nothing usable is installed.
                loader.prepare(context, moduleId, null)
            } catch (t: Throwable) {
                Log.w(TAG, "fetchBundleUpdatePolicy failed: $moduleId", t)
                null
            } ?: throw RnBundleException("No available RN bundle: update policy unavailable")
        val updateType = policy.updateType
        val newVersion = policy.version
        if (updateType == BundleUpdateType.NONE || newVersion.isBlank()) {
            throw RnBundleException("No available RN bundle: remote has no version")
        }
        // The md5 text is used only for the log line.
        val md5Text = if (policy.zipMd5.isBlank()) "(未下发,跳过)" else policy.zipMd5
        RnPerfLogger.info("安装", "更新策略: type=$updateType, version=$newVersion, md5=$md5Text")
        // 阻塞兜底同样过黑名单
        if (health != null && health.badVersions.contains(newVersion)) {
            RnPerfLogger.warn("安装", "下发版本命中黑名单，拒绝安装: $newVersion")
            throw RnBundleException("No available RN bundle: remote version blacklisted ($newVersion)")
        }

        return installVersion(
            context,
            dir,
            moduleId,
            health,
            policy,
            loader,
        )
    }

    /**
     * 安装一个版本（阻塞兜底 / 非强制后台 / 强制更新共用）：
     * 下载 zip → 校验并落盘版本目录 → 落盘 productConfig → 写 PENDING 记录。
     * 失败时 updateFailureCount 加一并落盘，抛 [RnBundleException]。
     */
    private suspend fun installVersion(
        context: Context,
        dir: File,
        moduleId: String,
        baseHealth: HealthRecord?,
        policy: BundleUpdatePolicy,
        loader: BundleLoader,
    ): Pair<HealthRecord, LocalVersion> {
        // The provider function is stored here and invoked with context only when a record is
        // built.
        val appVersion = appVersionProvider
        val sourceTime = System.currentTimeMillis()
        try {
            // A thrown error and a null result both become RnBundleInstallException, which the
            // catch below records as a failed update.
            val local = runCatching { loader.load(context, policy) }.getOrNull()
                ?: throw RnBundleInstallException("bundle download failed: ${policy.version}")
            Log.i(
                FLOW_TAG,
                "[安装] 下载完成: zip=${local.zipFilePath}" +
                    "（耗时 ${System.currentTimeMillis() - sourceTime}ms）"
            )
            // The installed manifest's version, not policy.version, is what the record and
            // LocalVersion use.
            val newManifest = bundleDownloader.install(
                dir,
                moduleId,
                policy,
                File(local.zipFilePath),
            )
            val version = newManifest.version

            // The config file is written before any record lists it, so a failed config step
            // leaves the record pointing at the old version.
            val prepared = prepareProductConfig(dir, policy, loader)

            // 新版本安装成功：失败计数清零，并写入此刻 appVersion
            val freshBase = buildPendingRecord(
                moduleId = moduleId,
                base = baseHealth,
                manifest = newManifest,
                productConfig = prepared,
                appVersion = appVersion(context),
            )
            // Writing health.json is the last step, so the switch to the new version happens only
            // if every earlier step succeeded.
            val result = writeHealth(dir, freshBase)
            Log.i(
                FLOW_TAG,
                "[安装] W1 安装切换: current=${result.currentVersion}(PENDING), " +
                    "anchor=${result.lastHealthyVersion}, 热更失败计数清零"
            )

            return result to LocalVersion(version, newManifest)
        } catch (e: Exception) {
            // 热更失败计数加一并落盘（版本未切换）
            val base = baseHealth
                ?: HealthRecordStore.readHealthRecord(BundlePaths.healthFile(dir))
                ?: HealthRecord(moduleId = moduleId, appVersion = appVersion(context))
            val nextFailures = base.updateFailureCount + 1
            Log.w(FLOW_TAG, "[安装] W5 热更失败记账: 连续第 $nextFailures 次")
            // A failure while recording is only logged, so the install error is the one that is
            // rethrown.
            try {
                writeHealth(dir, base.copy(updateFailureCount = nextFailures, updateFreezeUntil = 0))
            } catch (t: Throwable) {
                Log.w(TAG, "record update failure write failed", t)
            }
            throw RnBundleException(
                "bundle install failed: ${e.message}", e
            )
        }
    }

    /** RN 版本未变，仅落盘并切换 productConfig */
    private suspend fun installProductConfigOnly(
        dir: File,
        health: HealthRecord,
        local: LocalVersion,
        policy: BundleUpdatePolicy,
        loader: BundleLoader,
    ): Pair<HealthRecord, LocalVersion> {
        // prepareProductConfig returns null only for a blank productConfigVersion, which pcChanged
        // already excludes; the throw keeps the type non-null.
        val productConfig = prepareProductConfig(dir, policy, loader)
            ?: throw RnBundleInstallException("productConfig policy is empty")
        // Only currentProductConfigs changes. Version, health state and anchor configs stay as
        // they are, so a HEALTHY version remains HEALTHY with the new config.
        val updated = writeHealth(
            dir,
            health.copy(
                currentProductConfigs = mergeProductConfig(health.currentProductConfigs, productConfig)
            )
        )
        Log.i(
            FLOW_TAG,
            "[安装] RN 版本未变化，仅切换 productConfig: ${productConfig.productCode}/${productConfig.publishedVersionNo}"
        )
        return updated to local
    }

    /**
     * 按策略落盘 productConfig（tmp → rename）。策略未下发 productConfigVersion 时返回 null；
     * 策略未带配置内容时向 provider 拉取。
     */
    private suspend fun prepareProductConfig(
        dir: File,
        policy: BundleUpdatePolicy,
        loader: BundleLoader,
    ): ProductConfigRecord? {
        // No config version in the policy means no config step at all.
        val publishedVersionNo = policy.productConfigVersion.takeUnless { it.isBlank() } ?: return null
        val productCode = policy.productCode.takeUnless { it.isBlank() }
            ?: throw RnBundleInstallException("productCode missing for productConfig")
        // Both names become path segments under configs/, so each is checked with isSafeName
        // before use.
        if (!BundlePaths.isSafeName(productCode)) {
            throw RnBundleInstallException("illegal productCode: $productCode")
        }
        if (!BundlePaths.isSafeName(publishedVersionNo)) {
            throw RnBundleInstallException("illegal publishedVersionNo: $publishedVersionNo")
        }
        // Content carried in the policy is preferred; a fetch that throws or returns null ends in
        // the same install error.
        val json = policy.productConfig.takeUnless { it.isBlank() }
            ?: runCatching { loader.fetchProductConfig(productCode, publishedVersionNo) }.getOrNull()
            ?: throw RnBundleInstallException("productConfig fetch failed: $productCode/$publishedVersionNo")
        // The file lands at configs/{productCode}/{publishedVersionNo}.json.
        val target = BundlePaths.configFile(productCode, publishedVersionNo, dir)
        target.parentFile?.mkdirs()
        val tmp = File(target.parentFile, "${target.name}.tmp")
        tmp.writeText(json, Charsets.UTF_8)
        // The rename puts the complete file in place; on failure the temp file is removed and the
        // install fails.
        if (!tmp.renameTo(target)) {
            tmp.delete()
            throw RnBundleInstallException("productConfig write failed: $productCode/$publishedVersionNo")
        }
        Log.i(FLOW_TAG, "[安装] productConfig 先行落盘: $productCode/$publishedVersionNo")
        return ProductConfigRecord(productCode, publishedVersionNo)
    }

    /** 用 [config] 替换同 productCode 的配置，按 productCode 排序 */
    private fun mergeProductConfig(
        configs: List<ProductConfigRecord>,
        config: ProductConfigRecord?,
    ): List<ProductConfigRecord> {
        if (config == null) return configs
        // Example: [A/1, B/3] merged with B/4 gives [A/1, B/4]; a null config returns the list
        // unchanged.
        return (configs.filter { it.productCode != config.productCode } + config)
            .sortedBy { it.productCode }
    }

    /**
     * 构建新安装版本的 PENDING 记录。原记录为 HEALTHY 且当前版本与新版本不同时，
     * 当前版本及其配置提升为锚点；失败计数清零。
     */
    private fun buildPendingRecord(
        moduleId: String,
        base: HealthRecord?,
        manifest: RnBundleManifest,
        productConfig: ProductConfigRecord?,
        appVersion: String,
    ): HealthRecord {
        val record = base ?: HealthRecord(moduleId = moduleId)
        // Example: a HEALTHY record on "1.0" installing "1.1" makes "1.0" and its configs the
        // anchor. A PENDING current or a reinstall of the same version leaves the anchor
        // unchanged.
        val promote = base != null &&
            base.health == "HEALTHY" &&
            base.currentVersion.isNotBlank() &&
            base.currentVersion != manifest.version
        // The previous current configs are carried forward, with the newly prepared one replacing
        // its product's entry.
        val configs = mergeProductConfig(record.currentProductConfigs, productConfig)
        // copy keeps badVersions and crashCounts from the base record.
        return record.copy(
            moduleId = moduleId,
            appVersion = appVersion,
            currentVersion = manifest.version,
            currentProductConfigs = configs,
            bundleRelPath = manifest.bundleRelPath,
            bundleSha256 = manifest.bundleSha256,
            componentName = manifest.componentName,
            health = HEALTH_PENDING,
            firstLaunchAt = 0,
            lastHealthyAt = 0,
            lastHealthyVersion = if (promote) record.currentVersion else record.lastHealthyVersion,
            lastHealthyProductConfigs =
                if (promote) record.currentProductConfigs else record.lastHealthyProductConfigs,
            updateFailureCount = 0,
            updateFreezeUntil = 0,
        )
    }

    /**
     * Pairs a version string with the manifest obtained when its directory was verified or
     * installed.
     */
    private data class LocalVersion(val version: String, val manifest: RnBundleManifest)

    // ==================== 版本解析 ====================

    /**
     * 解析本地可用版本：current（非黑名单且目录校验通过）优先；否则回退锚点并降 PENDING；
     * 目录损坏即删除，锚点损坏则锚点作废。都不可用返回 null 版本。
     */
    private suspend fun resolveLocalVersion(
        dir: File,
        health: HealthRecord,
    ): Pair<HealthRecord, LocalVersion?> {
        val current = health.currentVersion
        /**
         * A blank or blacklisted current skips straight to the anchor.
         */
        if (current.isNotBlank() && current !in health.badVersions) {
            val currentDir = BundlePaths.versionDir(dir, current)
            val manifest = bundleDownloader.verifyVersionDir(currentDir, verifyKeyChain = true)
            if (manifest != null) {
                Log.d(FLOW_TAG, "[解析] 当前版本目录校验通过: $current")
                return health to LocalVersion(current, manifest)
            }
            Log.w(FLOW_TAG, "[解析] W6 当前版本目录损坏: $current，删除后回退锚点（不计崩溃、不冻结）")
            Log.w(TAG, "current version dir corrupted: ${health.moduleId}/$current")
            // A corrupted directory is deleted without counting a crash.
            currentDir.deleteRecursively()
        }

        var result = health
        val anchor = health.lastHealthyVersion
        if (anchor.isNotBlank() && anchor !in health.badVersions) {
            val anchorDir = BundlePaths.versionDir(dir, anchor)
            val manifest = bundleDownloader.verifyVersionDir(anchorDir, verifyKeyChain = true)
            if (manifest != null) {
                Log.i(FLOW_TAG, "[解析] W6 静默回退锚点: current → $anchor（重新走存活窗）")
                val switched =
                    writeHealth(dir, switchToVersion(health, manifest, health.lastHealthyProductConfigs))
                return switched to LocalVersion(anchor, manifest)
            }
            Log.w(FLOW_TAG, "[解析] W6 锚点目录损坏: $anchor，锚点对作废")
            Log.w(TAG, "anchor version dir corrupted: ${health.moduleId}/$anchor")
            anchorDir.deleteRecursively()
            // The cleared anchor is persisted, and null is returned, so the caller falls through
            // to a blocking install.
            result = writeHealth(
                dir,
                health.copy(
                    lastHealthyVersion = "",
                    lastHealthyProductConfigs = emptyList(),
                )
            )
        }
        /**
         * With a blank or blacklisted current and no usable anchor, the record comes back
         * unwritten.
         */
        return result to null
    }

    /** 当前 PENDING 且距 firstLaunchAt 已超 [STARTUP_WINDOW_MS] */
    private fun isStartupWindowExpired(health: HealthRecord): Boolean =
        health.health == HEALTH_PENDING &&
            health.firstLaunchAt > 0 &&
            clock() - health.firstLaunchAt > STARTUP_WINDOW_MS

    /** 启动窗已超时：按一次崩溃走 W4 计数/回退 */
    private suspend fun applyStartupWindowGuard(
        dir: File,
        health: HealthRecord,
    ): HealthRecord {
        // Example: firstLaunchAt 1000 and a clock of 11001 give 10001 ms > 10000, so the window
        // has expired and one crash is recorded.
        if (!isStartupWindowExpired(health)) return health
        Log.w(
            FLOW_TAG,
            "[解析] 启动窗超时补记崩溃: ${health.moduleId}/${health.currentVersion}（距 firstLaunchAt 已超 ${STARTUP_WINDOW_MS}ms）"
        )
        Log.w(
            TAG,
            "startup window timeout, backfill crash: ${health.moduleId}/${health.currentVersion}"
        )
        // The current version is charged. Below the threshold its firstLaunchAt is cleared, so the
        // same launch is not counted twice.
        val (updated, _) = applyFailureLocked(dir, health, health.currentVersion)
        return updated ?: HealthRecordStore.readHealthRecord(BundlePaths.healthFile(dir)) ?: health
    }

    /**
     * W4 失败记账：记一次对 [version] 的崩溃。
     * @return Pair(更新后的 health, 是否需要重新加载)
     *   - 未达阈值：仅累计计数（为 current 时清启动窗）
     *   - 达阈值且非 current：仅拉黑并删其目录，current 不受影响
     *   - 达阈值且为 current：回退锚点（锚点目录可用）或标 BAD
     */
    private suspend fun applyFailureLocked(
        dir: File,
        health: HealthRecord,
        version: String,
    ): Pair<HealthRecord?, Boolean> {
        // A blank version, as in a record with no current, changes nothing.
        if (version.isBlank()) return health to false
        val isCurrent = version == health.currentVersion
        // Example: crashCounts {"1.2": 1} and a new failure give 2, which reaches P.
        val newCount = (health.crashCounts[version] ?: 0) + 1
        val crashCounts = health.crashCounts + (version to newCount)

        if (newCount < P) {
            Log.w(FLOW_TAG, "[健康] W4 崩溃计数: $version 第 $newCount 次（未达阈值 2），清启动窗等待重试")
            val updated =
                writeHealth(
                    dir,
                    health.copy(
                        firstLaunchAt = if (isCurrent) 0 else health.firstLaunchAt,
                        crashCounts = crashCounts
                    )
                )
            return updated to false
        }

        // 达阈值：移出计数并拉黑（黑名单只保留最近 BAD_VERSIONS_CAP 个）
        val remainingCounts = crashCounts - version
        // distinct keeps the first occurrence, so a newly blacklisted version goes to the end.
        // drop then removes the oldest from the front, e.g. 21 entries lose the first one.
        val distinctBad = (health.badVersions + version).distinct()
        val badVersions = distinctBad.drop((distinctBad.size - BAD_VERSIONS_CAP).coerceAtLeast(0))
        var anchor = health.lastHealthyVersion
        var anchorProductConfigs = health.lastHealthyProductConfigs
        // A failing anchor is no longer usable as a rollback target.
        if (anchor == version) {
            anchorProductConfigs = emptyList()
            anchor = ""
        }

        if (!isCurrent) {
            Log.w(
                FLOW_TAG,
                "[健康] W4 旧版本 $version 达阈值拉黑（current=${health.currentVersion} 不受影响）"
            )
            val updated =
                writeHealth(
                    dir,
                    health.copy(
                        lastHealthyVersion = anchor,
                        lastHealthyProductConfigs = anchorProductConfigs,
                        badVersions = badVersions,
                        crashCounts = remainingCounts
                    )
                )
            // The directory is deleted only after the record that blacklists it is on disk.
            BundlePaths.versionDir(dir, version).deleteRecursively()
            // Example: blacklisting an old "1.1" while current "1.2" is healthy returns true, so
            // the caller can reload.
            val needsReload = updated.currentVersion.isNotBlank() &&
                !updated.badVersions.contains(updated.currentVersion)
            return updated to needsReload
        }

        // 达阈值且为 current：锚点非空、非黑名单且目录校验通过时回退锚点
        if (anchor.isNotBlank() && !badVersions.contains(anchor)) {
            val anchorDir = BundlePaths.versionDir(dir, anchor)
            // The fallback anchor is checked with verifyKeyChain = false here, while
            // resolveLocalVersion checks with verifyKeyChain = true.
            val anchorManifest = bundleDownloader.verifyVersionDir(anchorDir, verifyKeyChain = false)
            if (anchorManifest != null) {
                val base =
                    health.copy(
                        lastHealthyVersion = anchor,
                        lastHealthyProductConfigs = anchorProductConfigs,
                        badVersions = badVersions,
                        crashCounts = remainingCounts
                    )
                // base keeps the anchor as lastHealthyVersion, so after the switch current equals
                // the anchor, PENDING with a cleared window.
                val switched =
                    writeHealth(dir, switchToVersion(base, anchorManifest, anchorProductConfigs))
                // The bad directory is removed after the switch is persisted.
                BundlePaths.versionDir(dir, version).deleteRecursively()
                Log.w(
                    FLOW_TAG,
                    "[健康] W4 达阈值: 拉黑 $version → 回退锚点 $anchor(PENDING)，坏目录已删，可自动重载"
                )
                return switched to true
            }
            // An unverifiable anchor directory is deleted and the anchor cleared before the BAD
            // record is written.
            anchorDir.deleteRecursively()
            anchorProductConfigs = emptyList()
            anchor = ""
        }

        // 无可用锚点：标 BAD 等待 provider 兜底
        Log.w(
            FLOW_TAG,
            "[健康] W4 达阈值: 拉黑 $version，无锚点可退 → health=BAD，等待 provider 兜底"
        )
        // currentVersion still names the blacklisted version. The next resolveLocalVersion skips
        // it and, with no anchor, goes to a blocking install.
        val bad =
            writeHealth(
                dir,
                health.copy(
                    health = "BAD",
                    firstLaunchAt = 0,
                    lastHealthyVersion = anchor,
                    lastHealthyProductConfigs = anchorProductConfigs,
                    badVersions = badVersions,
                    crashCounts = remainingCounts
                )
            )
        return bad to false
    }

    // ==================== 版本切换 ====================

    /** 切换到某版本：current 及其配置替换为目标版本，状态回到 PENDING 并清启动窗 */
    private fun switchToVersion(
        health: HealthRecord,
        manifest: RnBundleManifest,
        productConfigs: List<ProductConfigRecord>,
    ): HealthRecord {
        // lastHealthyVersion, badVersions and crashCounts are untouched; callers set them on the
        // record they pass in.
        return health.copy(
            currentVersion = manifest.version,
            currentProductConfigs = productConfigs,
            bundleRelPath = manifest.bundleRelPath,
            bundleSha256 = manifest.bundleSha256,
            componentName = manifest.componentName,
            health = HEALTH_PENDING,
            firstLaunchAt = 0,
            lastHealthyAt = 0
        )
    }

    // ==================== 清理 ====================

    /**
     * HEALTHY 提交后统一清理模块目录：
     * 保留版本集合 = {current, anchor}，其余版本目录（保留名除外）删除；
     * 保留配置集合 = currentProductConfigs + lastHealthyProductConfigs（去重），
     * configs/{productCode}/{publishedVersionNo}.json 不在集合内则删除，空目录删除；
     * 最后清空 temp。
     */
    private fun cleanupStaleFiles(moduleDir: File, health: HealthRecord) {
        // An empty anchor adds "", which matches no directory name.
        val localVersions = setOf(health.currentVersion, health.lastHealthyVersion)
        val localProductConfigs = (health.currentProductConfigs + health.lastHealthyProductConfigs)
            .distinctBy { it.productCode to it.publishedVersionNo }
            .toList()

        Log.d(
            FLOW_TAG,
            "[健康] cleanup: 目录收敛到 ${localVersions.filter { it.isNotBlank() }}，配置收敛到 ${localProductConfigs.map { it.productCode to it.publishedVersionNo }}"
        )

        // 1. 清理旧版本目录
        moduleDir
            .listFiles()
            ?.filter { it.isDirectory && it.name !in BundlePaths.reservedNames }
            ?.forEach {
                if (it.name !in localVersions) {
                    it.deleteRecursively()
                }
            }

        // 2. 清理旧 productConfig
        val localProductConfigKeys = localProductConfigs
            .map {
                // Keys use the same relative form that reconcileProductConfigs builds from file
                // paths, so set membership decides what stays.
                require(BundlePaths.isSafeName(it.productCode)) { "Illegal productCode: ${it.productCode}" }
                require(BundlePaths.isSafeName(it.publishedVersionNo)) {
                    "Illegal publishedVersionNo: ${it.publishedVersionNo}"
                }
                "configs/${it.productCode}/${it.publishedVersionNo}.json"
            }
            .toSet()
        reconcileProductConfigs(moduleDir, localProductConfigKeys)

        // 3. 清理 temp 残留
        File(moduleDir, "temp")
            .listFiles()
            ?.forEach { it.deleteRecursively() }
    }

    /**
     * 清理 configs/ 下不在 keep 内的配置文件，空目录删除。
     */
    private fun reconcileProductConfigs(moduleDir: File, keepPaths: Set<String>) {
        val configsDir = File(moduleDir, "configs")
        configsDir.listFiles()?.forEach { productDir ->
            productDir.listFiles()?.forEach { file ->
                val relPath = file.relativeTo(moduleDir).invariantSeparatorsPath
                if (relPath !in keepPaths) {
                    file.deleteRecursively()
                }
            }
            // listFiles returns null for a non-directory or an I/O error, and != false treats that
            // like an empty directory, so the entry is deleted too.
            if (productDir.listFiles()?.isEmpty() != false) {
                productDir.delete()
            }
        }
    }
}
