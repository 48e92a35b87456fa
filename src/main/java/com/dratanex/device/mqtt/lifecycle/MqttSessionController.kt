/*
 * Runs one MQTT user session on a shared MqttAppManager. Each init or token update becomes a
 * background job that installs an adapter, gets a clientId, builds the config, runs native init,
 * commits, replays the cached network state and connects. A generation counter guarded by
 * lifecycleLock, checked together with the manager's lease, lets each step see that a newer
 * attempt, a logout or close has replaced it; a replaced step uninstalls its own lease and returns
 * STALE_GENERATION. currentConfig is set only by a successful commit, so whether it is null
 * decides if network changes are forwarded or only cached.
 */
package com.dratanex.device.mqtt.lifecycle

import android.content.Context
import com.dratanex.device.mqtt.adapter.ugiot.adapter.UgMqttInitializationFailure
import com.dratanex.device.mqtt.adapter.ugiot.lifecycle.UgMqttSessionInitStage
import com.dratanex.device.mqtt.adapter.ugiot.lifecycle.UgMqttSessionReadinessException
import com.dratanex.device.mqtt.adapter.ugiot.lifecycle.UgMqttSessionReadinessReason
import com.dratanex.device.mqtt.core.MqttAppManager
import com.dratanex.device.mqtt.core.MqttAppSessionConfig
import com.dratanex.device.mqtt.core.MqttConnectionState
import com.dratanex.device.mqtt.core.MqttLogger
import com.dratanex.device.mqtt.core.MqttSdkAdapter
import kotlin.Function0
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel

/**
 * App 层 MQTT 生命周期控制器。
 *
 * 它封装 MQTT SDK 的初始化与断开操作，让联动 feature 只需要关心登录、Token、网络事件以及业务事件。
 */
class MqttSessionController(
    /** Android Context，会转成 applicationContext 使用。 */
    context: Context,
    /** App 层 MQTT 会话配置。 */
    private val options: MqttSessionControllerOptions,
    /** MQTT SDK 实现的创建工厂，每次真正初始化时调用。 */
    private val adapterFactory: Function0<out MqttSdkAdapter>,
    /** 底层 MQTT 管理器，默认使用进程内单例；可注入其他实例。 */
    private val manager: MqttAppManager = MqttAppManager.getInstance(options.flowOptions),
    /** MQTT App 层日志。 */
    private val logger: MqttLogger = MqttLogger.None,
    /** MQTT 初始化协程作用域；默认使用 IO 调度器与 SupervisorJob。 */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
) {

    /**
     * Only the application context is kept; it is the one passed to manager.init.
     */
    private val appContext: Context = context.applicationContext
    /**
     * Guards lifecycleGeneration and lifecycleJob, and is held on every write to currentConfig,
     * currentClientId, pendingUserId and pendingClientId, so the check-then-write steps in
     * startInitAndConnect, onLogout and the commit and clear helpers can't interleave.
     */
    private val lifecycleLock: Any = Object()
    /**
     * Non-null only from a successful commit until the next init, logout, or a later network or
     * connect failure of that attempt; onNetworkChanged forwards when it is set and caches
     * otherwise.
     */
    @Volatile
    private var currentConfig: MqttAppSessionConfig? = null
    /**
     * Not reset when a new init starts, only on commit, clear or logout, so onTokenUpdated can
     * still reuse the last committed clientId while a re-init is in flight.
     */
    @Volatile
    private var currentClientId: String? = null
    /**
     * User of the attempt in flight: set when a job is launched and cleared on commit, clear or
     * logout, so onTokenUpdated can target a session that has not committed yet.
     */
    @Volatile
    private var pendingUserId: String? = null
    /**
     * A blank clientId is stored here as null.
     */
    @Volatile
    private var pendingClientId: String? = null
    /**
     * Set by close and never reset. It is checked before and inside the lock in
     * startInitAndConnect and by every generation check, so after close no new job starts and
     * running steps go stale.
     */
    @Volatile
    private var closed: Boolean = false
    /**
     * Latest value from onNetworkChanged, null until the first call; it is not cleared on logout
     * and is replayed to the adapter after each successful commit.
     */
    @Volatile
    private var lastNetworkAvailable: Boolean? = null
    /**
     * Read and replaced only under lifecycleLock; cancelled when a newer init or a logout begins.
     */
    private var lifecycleJob: Deferred<Result<Unit>>? = null
    // 每次初始化或登出都会递增，用于丢弃过期的初始化流程。
    private var lifecycleGeneration: Long = 0L

    /**
     * 使用当前登录用户初始化 MQTT 管理器。
     *
     * 控制器已关闭或认证信息为空时返回 null。
     *
     * @param userId 当前登录用户标识。
     * @param accessToken 当前用户 MQTT Token。
     * @param clientId 可选 client_id；为空时由 MQTT 管理器生成。
     */
    fun init(userId: String, accessToken: String, clientId: String? = null): Deferred<Result<Unit>>? =
        startInitAndConnect(
            userId = userId,
            accessToken = accessToken,
            keepClientId = clientId,
            reason = "init"
        )

    /**
     * 更新当前用户 Token 并重新完成 MQTT 初始化。
     *
     * @param accessToken 刷新或登录后得到的最新 MQTT Token。
     * @param userId 可选用户标识；为空时沿用当前配置或待初始化的用户。
     */
    fun onTokenUpdated(accessToken: String, userId: String? = null): Deferred<Result<Unit>>? {
        // token 刷新优先使用调用方显式传入的 userId；未传时才退回内部缓存。
        val targetUserId = userId?.takeIf(String::isNotBlank) ?: currentConfig?.userId ?: pendingUserId
        // Example: userId passed as " " with no committed config and no pending user leaves
        // targetUserId null, so nothing is started.
        if (targetUserId.isNullOrBlank()) {
            logger.w("MqttSessionController", "skip token update: userId is empty")
            return null
        }
        // token 刷新使用当前已知 clientId，避免每次换 token 都生成新连接身份。
        val targetClientId = currentConfig?.clientId ?: pendingClientId ?: currentClientId
        // Without a known clientId a token update only restarts a pending init, so init must have
        // been called first.
        if (targetClientId.isNullOrBlank() && pendingUserId.isNullOrBlank()) {
            logger.w("MqttSessionController", "skip token update: MQTT session is not initialized")
            return null
        }
        // keepClientId may still be null when only a pending init without a clientId exists; the
        // new job then generates one.
        return startInitAndConnect(
            userId = targetUserId,
            accessToken = accessToken,
            keepClientId = targetClientId,
            reason = "token updated"
        )
    }

    /**
     * 将系统网络变化通知给 MQTT SDK。
     *
     * 会话尚未初始化时只缓存该值。
     *
     * @param available true 表示系统网络可用；false 表示系统网络不可用。
     */
    fun onNetworkChanged(available: Boolean): Result<Unit> {
        // Cached before the null check, so a value that arrives before or during init is replayed
        // after commit.
        lastNetworkAvailable = available
        if (currentConfig == null) {
            // MQTT 会话尚未初始化时，初始化成功后会用该缓存值补一次网络确认。
            logger.d("MqttSessionController", "cache MQTT network available=$available before session init")
            return Result.success(Unit)
        }
        // Targets whatever adapter is installed under the key right now, not a specific lease.
        val result = manager.notifyNetworkAvailable(options.adapterKey, available)
        if (result.isSuccess) {
            logger.i("MqttSessionController", "notify MQTT network available=$available")
        }
        result.exceptionOrNull()?.let { throwable ->
            logger.w("MqttSessionController", "notify MQTT network failed, available=$available, error=${throwable.message}")
        }
        return result
    }

    /**
     * 用户登出时只释放当前用户 MQTT 会话。
     *
     * 取消进行中的初始化，清理会话状态并卸载当前适配器。
     */
    fun onLogout(reason: String = "logout") {
        // The generation is bumped under the lock, so every step of the old job fails its next
        // currency check even if cancellation has not reached it yet.
        synchronized(lifecycleLock) {
            lifecycleGeneration += 1L
            lifecycleJob?.cancel()
            lifecycleJob = null
            currentConfig = null
            currentClientId = null
            pendingUserId = null
            pendingClientId = null
            // Uninstalling by key removes the adapter even when the job has already committed; the
            // job's own cleanup uninstalls by lease.
            manager.uninstallAdapter(options.adapterKey)
        }
        logger.i("MqttSessionController", "MQTT session released, reason=$reason")
    }

    /**
     * 关闭控制器：释放当前会话并取消控制器持有的协程作用域。
     */
    fun close() {
        // Set before onLogout so the closed check inside startInitAndConnect's lock and the
        // generation checks see it.
        closed = true
        onLogout(reason = "controller closed")
        // Cancelled after logout has already uninstalled the adapter.
        scope.cancel()
    }

    /**
     * Validates the input, then under the lock replaces any previous attempt and launches a new
     * one. A blank userId or token is handled as a logout, so bad credentials tear down the
     * running session rather than leaving it up.
     */
    private fun startInitAndConnect(
        userId: String,
        accessToken: String,
        keepClientId: String?,
        reason: String
    ): Deferred<Result<Unit>>? {
        // Checked again inside the lock because close can run between the two checks.
        if (closed) {
            logger.w("MqttSessionController", "skip MQTT init: controller is closed, reason=$reason")
            return null
        }
        if (userId.isBlank() || accessToken.isBlank()) {
            logger.w("MqttSessionController", "skip MQTT init: invalid auth, reason=$reason")
            onLogout(reason = "invalid auth")
            return null
        }
        synchronized(lifecycleLock) {
            if (closed) {
                logger.w("MqttSessionController", "skip MQTT init: controller is closed, reason=$reason")
                return null
            }
            // The old job abandons its work whether it sees the cancellation or the generation
            // mismatch first.
            lifecycleJob?.cancel()
            lifecycleGeneration += 1L
            val generation = lifecycleGeneration
            // From here until the new session commits, onNetworkChanged only caches.
            currentConfig = null
            pendingUserId = userId
            pendingClientId = keepClientId?.takeIf(String::isNotBlank)
            // The previous adapter is removed here, before the new job starts, rather than left to
            // the cancelled job's cleanup.
            manager.uninstallAdapter(options.adapterKey)
            // generation is captured as a local, so the job compares against the value of its own
            // attempt.
            lifecycleJob = scope.async {
                initAndConnect(
                    userId = userId,
                    accessToken = accessToken,
                    keepClientId = keepClientId,
                    reason = reason,
                    generation = generation
                )
            }
            return lifecycleJob
        }
    }

    /**
     * Every check between steps tests both generation and lease. After install, any failure or
     * staleness uninstalls this lease. Cancellation is rethrown after cleanup rather than turned
     * into a Result, so the Deferred ends cancelled.
     */
    private suspend fun initAndConnect(
        userId: String,
        accessToken: String,
        keepClientId: String?,
        reason: String,
        generation: Long
    ): Result<Unit> {
        if (!isLifecycleCurrent(generation)) {
            logger.d("MqttSessionController", "skip stale or closed MQTT lifecycle, reason=$reason")
            return staleFailure()
        }
        logger.i("MqttSessionController", "MQTT lifecycle init start, reason=$reason, userPresent=${userId.isNotBlank()}")
        // Install runs under the lock after a generation check, so a replaced attempt installs no
        // adapter after a logout or newer init; null means stale.
        val lease = try {
            synchronized(lifecycleLock) {
                if (!isLifecycleCurrentLocked(generation)) return@synchronized null
                manager.installLogger(logger)
                manager.installAdapterWithLease(options.adapterKey, adapterFactory())
            }
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (throwable: Exception) {
            logger.e(
                "MqttSessionController",
                "MQTT adapter install threw, reason=$reason, errorType=${throwable.safeType()}"
            )
            return readinessFailure(UgMqttSessionInitStage.ADAPTER_INSTALL)
        } catch (throwable: LinkageError) {
            logger.e(
                "MqttSessionController",
                "MQTT adapter install threw, reason=$reason, errorType=${throwable.safeType()}"
            )
            return readinessFailure(UgMqttSessionInitStage.ADAPTER_INSTALL)
        }
        if (lease == null) {
            return staleFailure()
        }
        val installResult = lease
        if (installResult.isFailure) {
            logger.e(
                "MqttSessionController",
                "MQTT adapter install failed, reason=$reason, errorType=${installResult.exceptionOrNull()?.safeType()}"
            )
            return readinessFailure(UgMqttSessionInitStage.ADAPTER_INSTALL)
        }
        // A successful install that yields no lease is treated as stale.
        val activeLease = installResult.getOrNull()
            ?: return staleFailure()
        val clientId = if (!keepClientId.isNullOrBlank()) {
            // 显式传入 clientId 表示接入方想沿用已有连接身份。
            keepClientId
        } else {
            try {
                // Checked before generateClientId so a replaced attempt does not call into the
                // adapter.
                if (!isCurrentLease(generation, activeLease)) {
                    manager.uninstallAdapter(activeLease)
                    return staleFailure()
                }
                manager.generateClientId(activeLease)
            } catch (cancellation: CancellationException) {
                manager.uninstallAdapter(activeLease)
                throw cancellation
            } catch (throwable: Exception) {
                logger.e(
                    "MqttSessionController",
                    "MQTT config creation failed, reason=$reason, errorType=${throwable.safeType()}"
                )
                manager.uninstallAdapter(activeLease)
                return readinessFailure(UgMqttSessionInitStage.ADAPTER_INSTALL)
            } catch (throwable: LinkageError) {
                logger.e(
                    "MqttSessionController",
                    "MQTT config creation failed, reason=$reason, errorType=${throwable.safeType()}"
                )
                manager.uninstallAdapter(activeLease)
                return readinessFailure(UgMqttSessionInitStage.ADAPTER_INSTALL)
            }
        }
        // Rechecked after generating the clientId; the explicit-clientId path reaches this check
        // without the one above.
        if (!isCurrentLease(generation, activeLease)) {
            manager.uninstallAdapter(activeLease)
            return staleFailure()
        }
        val config = try {
            // Config build errors report ADAPTER_INSTALL as their stage, the same as install and
            // clientId errors.
            options.toConfig(userId = userId, accessToken = accessToken, clientId = clientId)
        } catch (cancellation: CancellationException) {
            manager.uninstallAdapter(activeLease)
            throw cancellation
        } catch (throwable: Exception) {
            logger.e(
                "MqttSessionController",
                "MQTT config build failed, reason=$reason, errorType=${throwable.safeType()}"
            )
            manager.uninstallAdapter(activeLease)
            return readinessFailure(UgMqttSessionInitStage.ADAPTER_INSTALL)
        } catch (throwable: LinkageError) {
            logger.e(
                "MqttSessionController",
                "MQTT config build failed, reason=$reason, errorType=${throwable.safeType()}"
            )
            manager.uninstallAdapter(activeLease)
            return readinessFailure(UgMqttSessionInitStage.ADAPTER_INSTALL)
        }
        val initResult = try {
            manager.init(activeLease, appContext, config)
        } catch (cancellation: CancellationException) {
            manager.uninstallAdapter(activeLease)
            throw cancellation
        } catch (throwable: Exception) {
            logger.e(
                "MqttSessionController",
                "MQTT init threw, reason=$reason, errorType=${throwable.safeType()}"
            )
            manager.uninstallAdapter(activeLease)
            return readinessFailure(UgMqttSessionInitStage.NATIVE_INIT)
        } catch (throwable: LinkageError) {
            logger.e(
                "MqttSessionController",
                "MQTT init threw, reason=$reason, errorType=${throwable.safeType()}"
            )
            manager.uninstallAdapter(activeLease)
            return readinessFailure(UgMqttSessionInitStage.NATIVE_INIT)
        }
        if (initResult.isFailure) {
            // Only the current attempt logs the error, so replaced attempts stay quiet.
            if (isCurrentLease(generation, activeLease)) {
                logger.e(
                    "MqttSessionController",
                    "MQTT init failed, reason=$reason, " +
                        "errorType=${initResult.exceptionOrNull()?.safeType() ?: "Exception"}"
                )
            }
            manager.uninstallAdapter(activeLease)
            // Only a UgMqttInitializationFailure in phase CALLBACK_REGISTRATION maps to that
            // stage; any other failure, typed or not, maps to NATIVE_INIT.
            val initFailure = initResult.exceptionOrNull() as? UgMqttInitializationFailure
            val stage = if (initFailure?.phase == UgMqttInitializationFailure.Phase.CALLBACK_REGISTRATION) {
                UgMqttSessionInitStage.CALLBACK_REGISTRATION
            } else {
                UgMqttSessionInitStage.NATIVE_INIT
            }
            return readinessFailure(stage)
        }
        // The commit makes the session visible to onNetworkChanged and clears the pending fields.
        // It fails if a newer attempt or logout arrived during native init.
        if (!commitCurrentConfig(generation, activeLease, config)) {
            manager.uninstallAdapter(activeLease)
            return staleFailure()
        }
        logger.i(
            "MqttSessionController",
            "MQTT init success, reason=$reason, serverConfigured=${config.serverUri.isNotBlank()}, clientIdPresent=${config.clientId.isNotBlank()}"
        )
        // From here on the config is already published, so failures of the current attempt also
        // clear it through clearCurrentConfig.
        if (!isCurrentLease(generation, activeLease)) {
            manager.uninstallAdapter(activeLease)
            return staleFailure()
        }
        // The cached network state is replayed through the lease. A failed Result is only logged;
        // a thrown error aborts the attempt.
        lastNetworkAvailable?.let { available ->
            val networkResult = try {
                manager.notifyNetworkAvailable(activeLease, available)
            } catch (cancellation: CancellationException) {
                clearCurrentConfig(generation, activeLease)
                manager.uninstallAdapter(activeLease)
                throw cancellation
            } catch (throwable: Exception) {
                logger.e(
                    "MqttSessionController",
                    "MQTT network notification threw, reason=$reason, errorType=${throwable.safeType()}"
                )
                clearCurrentConfig(generation, activeLease)
                manager.uninstallAdapter(activeLease)
                return readinessFailure(UgMqttSessionInitStage.NATIVE_INIT)
            } catch (throwable: LinkageError) {
                logger.e(
                    "MqttSessionController",
                    "MQTT network notification threw, reason=$reason, errorType=${throwable.safeType()}"
                )
                clearCurrentConfig(generation, activeLease)
                manager.uninstallAdapter(activeLease)
                return readinessFailure(UgMqttSessionInitStage.NATIVE_INIT)
            }
            networkResult.exceptionOrNull()?.let { throwable ->
                logger.w(
                    "MqttSessionController",
                    "MQTT network notification failed, reason=$reason, errorType=${throwable.safeType()}"
                )
            }
        }
        if (!isCurrentLease(generation, activeLease)) {
            manager.uninstallAdapter(activeLease)
            return staleFailure()
        }
        // The timeout comes from options and is passed to the manager.
        val connectResult = try {
            manager.connect(activeLease, options.connectTimeout)
        } catch (cancellation: CancellationException) {
            clearCurrentConfig(generation, activeLease)
            manager.uninstallAdapter(activeLease)
            throw cancellation
        } catch (throwable: Exception) {
            logger.e(
                "MqttSessionController",
                "MQTT connect threw, reason=$reason, errorType=${throwable.safeType()}"
            )
            clearCurrentConfig(generation, activeLease)
            manager.uninstallAdapter(activeLease)
            return readinessFailure(UgMqttSessionInitStage.CONNECT)
        } catch (throwable: LinkageError) {
            logger.e(
                "MqttSessionController",
                "MQTT connect threw, reason=$reason, errorType=${throwable.safeType()}"
            )
            clearCurrentConfig(generation, activeLease)
            manager.uninstallAdapter(activeLease)
            return readinessFailure(UgMqttSessionInitStage.CONNECT)
        }
        // Success needs both a successful connect result and a Connected state read by adapter
        // key; if reading the state throws, it counts as not connected. Example: connect succeeds
        // but the state is anything else, so the attempt fails with stage CONNECT.
        val sdkConnected = connectResult.isSuccess && runCatching {
            manager.connectionState(options.adapterKey).value is MqttConnectionState.Connected
        }.getOrDefault(false)
        return if (sdkConnected) {
            logger.i("MqttSessionController", "MQTT connect success, reason=$reason")
            Result.success(Unit)
        } else {
            connectResult.exceptionOrNull()?.let { throwable ->
                if (isCurrentLease(generation, activeLease)) {
                    logger.e(
                        "MqttSessionController",
                        "MQTT connect failed, reason=$reason, errorType=${throwable.safeType()}"
                    )
                }
            }
            clearCurrentConfig(generation, activeLease)
            manager.uninstallAdapter(activeLease)
            readinessFailure(
                if (connectResult.exceptionOrNull() is TimeoutCancellationException) {
                    UgMqttSessionInitStage.CONNECT_TIMEOUT
                } else {
                    UgMqttSessionInitStage.CONNECT
                }
            )
        }
    }

    /**
     * Checks currency and writes the fields in one critical section, so a logout can't slip in
     * between the check and the write.
     */
    private fun commitCurrentConfig(
        generation: Long,
        lease: MqttAppManager.AdapterLease,
        config: MqttAppSessionConfig
    ): Boolean =
        synchronized(lifecycleLock) {
            if (!isCurrentLeaseLocked(generation, lease)) return@synchronized false
            currentConfig = config
            currentClientId = config.clientId
            pendingUserId = null
            pendingClientId = null
            true
        }

    /**
     * Reverses a commit after a later failure. The currency guard keeps an old attempt from wiping
     * a newer session's fields.
     */
    private fun clearCurrentConfig(generation: Long, lease: MqttAppManager.AdapterLease) {
        synchronized(lifecycleLock) {
            if (isCurrentLeaseLocked(generation, lease)) {
                currentConfig = null
                currentClientId = null
                pendingUserId = null
                pendingClientId = null
            }
        }
    }

    private fun isCurrentLease(generation: Long, lease: MqttAppManager.AdapterLease): Boolean =
        synchronized(lifecycleLock) { isCurrentLeaseLocked(generation, lease) }

    private fun isLifecycleCurrent(generation: Long): Boolean =
        synchronized(lifecycleLock) { isLifecycleCurrentLocked(generation) }

    /**
     * The generation is the controller's view and lease activity is the manager's; both must hold,
     * because logout uninstalls by key rather than by lease.
     */
    private fun isCurrentLeaseLocked(generation: Long, lease: MqttAppManager.AdapterLease): Boolean =
        isLifecycleCurrentLocked(generation) && manager.isLeaseActive(lease)

    /**
     * Caller must hold lifecycleLock. Example: an attempt launched at generation 3 returns false
     * once another init has raised lifecycleGeneration to 4.
     */
    private fun isLifecycleCurrentLocked(generation: Long): Boolean =
        !closed && lifecycleGeneration == generation

    /**
     * Every stage except CONNECT_TIMEOUT reports NOT_INITIALIZED, including CONNECT and
     * CALLBACK_REGISTRATION.
     */
    private fun readinessFailure(stage: UgMqttSessionInitStage): Result<Unit> =
        Result.failure(
            UgMqttSessionReadinessException(
                reason = if (stage == UgMqttSessionInitStage.CONNECT_TIMEOUT) {
                    UgMqttSessionReadinessReason.TIMEOUT
                } else {
                    UgMqttSessionReadinessReason.NOT_INITIALIZED
                },
                stage = stage
            )
        )

    /**
     * Carries no stage, so callers can tell a replaced attempt from a real failure by its reason.
     */
    private fun staleFailure(): Result<Unit> =
        Result.failure(
            UgMqttSessionReadinessException(UgMqttSessionReadinessReason.STALE_GENERATION)
        )

    /**
     * Only the simple class name is logged, never the message; anonymous classes have a blank
     * simple name, hence the fallback.
     */
    private fun Throwable.safeType(): String = this.javaClass.simpleName.ifBlank { "Exception" }

    companion object {
        private const val TAG = "MqttSessionController"
    }
}
