/*
 * Keeps a process-wide registry of MQTT adapters keyed by trimmed name, routes lifecycle calls to
 * the adapter under a key, and forwards each adapter's event flows into shared manager flows. Each
 * install is wrapped in an AdapterHolder whose one-way retired flag and admission lock gate every
 * call into the adapter. retireAdapter flips that flag under the manager lock, removes the entry,
 * cancels the forwarding jobs and launches release on the manager scope. Public calls find the
 * adapter by key, while internal calls use an AdapterLease that matches only the exact holder it
 * was issued for, so a reinstall under the same key rejects old leases. Per-key counters rise on
 * every install and retire, and readiness providers are registered by generation and take
 * precedence in awaitReady.
 */
package com.dratanex.device.mqtt.core

import android.content.Context
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * App-owned lifecycle controller and flow forwarder for named adapters.
 */
class MqttAppManager private constructor(flowOptions: MqttFlowOptions) {
    /**
     * One holder per install: a reinstall under the same key always builds a new holder, so
     * identity comparison tells installs apart.
     */
    internal class AdapterHolder(
        val adapter: MqttSdkAdapter
    ) {
        /**
         * Set once and never reset; after retirement every gated call takes its fallback path.
         */
        private val retired = AtomicBoolean(false)
        /**
         * Shared by runIfActive, the retired check in runIfActiveSuspend, and releaseAfterRetire,
         * so these serialize against one another.
         */
        private val admissionLock = Any()
        /**
         * Volatile so that cancelCollectors, which may run on another thread, sees the list stored
         * by installCollectors.
         */
        @Volatile
        private var jobs: List<Job> = emptyList()

        /**
         * compareAndSet lets only the first caller win; retireAdapter relies on this so only one
         * caller goes on to cancel and release.
         */
        fun retire(): Boolean = retired.compareAndSet(false, true)

        fun isRetired(): Boolean = retired.get()

        /**
         * The recheck after storing covers a retirement that ran before the jobs were stored. In
         * that case cancelCollectors saw the old empty list, so the new jobs are cancelled here
         * instead.
         */
        fun installCollectors(newJobs: List<Job>) {
            jobs = newJobs
            if (isRetired()) {
                newJobs.forEach { it.cancel() }
            }
        }

        /**
         * Cancels whatever list is current; before installCollectors has run the list is empty and
         * nothing happens.
         */
        fun cancelCollectors() {
            jobs.forEach { it.cancel() }
        }

        /**
         * The check and the action run under the same lock as releaseAfterRetire. A synchronous
         * action either finishes before release begins, or sees the holder retired and returns
         * onRetired().
         */
        fun <T> runIfActive(onRetired: () -> T, action: (AdapterHolder) -> T): T {
            return synchronized(admissionLock) {
                if (isRetired()) onRetired() else action(this)
            }
        }

        /**
         * Only the retired check holds the lock, because a suspend call cannot sit inside
         * synchronized. The action itself runs after the lock is released.
         */
        suspend fun <T> runIfActiveSuspend(
            onRetired: () -> T,
            action: suspend (AdapterHolder) -> T
        ): T {
            val shouldRun = synchronized(admissionLock) { !isRetired() }
            return if (shouldRun) action(this) else onRetired()
        }

        /**
         * Waits on the admission lock until any running synchronous action ends, then returns the
         * adapter's own release Result.
         */
        fun releaseAfterRetire(): Result<Unit> {
            return synchronized(admissionLock) {
                adapter.release()
            }
        }
    }

    // Scope for adapter event-flow forwarding and adapter release.
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    /**
     * Live registry of key to holder; entries are removed only when the stored holder is the exact
     * one being retired.
     */
    private val adapters = ConcurrentHashMap<String, AdapterHolder>()
    /**
     * Bumped at install and again at retire, and never cleared. Starting from an absent key:
     * install gives 1, retire gives 2, reinstall gives 3.
     */
    private val adapterVersions = ConcurrentHashMap<String, Int>()
    /**
     * At most one provider per key; a newer registration replaces the old one.
     */
    private val readinessProviders = ConcurrentHashMap<String, MqttReadinessProvider>()
    /**
     * Generation counter per key, bumped on every registration and never decremented, so each
     * lease records a unique generation.
     */
    private val readinessProviderVersions = ConcurrentHashMap<String, Int>()

    /** Internal lifecycle/diagnostic logger. */
    @Volatile
    internal var logger: MqttLogger = MqttLogger.None
    /**
     * Sanitized once; the flows below size their buffers from this property, not from the raw
     * constructor argument.
     */
    val flowOptions: MqttFlowOptions = flowOptions.sanitized()

    /**
     * No replay is configured, so subscribers receive only items emitted after they subscribe;
     * extraBufferCapacity sets how far they may lag.
     */
    internal val _stateEventFlow = MutableSharedFlow<MqttStateEvent>(extraBufferCapacity = this.flowOptions.stateEventBufferCapacity)
    val stateEventFlow: SharedFlow<MqttStateEvent> = _stateEventFlow.asSharedFlow()

    internal val _topicMessageFlow = MutableSharedFlow<MqttTopicMessage>(extraBufferCapacity = this.flowOptions.topicMessageBufferCapacity)
    val topicMessageFlow: SharedFlow<MqttTopicMessage> = _topicMessageFlow.asSharedFlow()

    internal val _topicSubscribeResultFlow = MutableSharedFlow<MqttTopicResult>(extraBufferCapacity = this.flowOptions.topicResultBufferCapacity)
    val topicSubscribeResultFlow: SharedFlow<MqttTopicResult> = _topicSubscribeResultFlow.asSharedFlow()

    internal val _topicUnsubscribeResultFlow = MutableSharedFlow<MqttTopicResult>(extraBufferCapacity = this.flowOptions.topicResultBufferCapacity)
    val topicUnsubscribeResultFlow: SharedFlow<MqttTopicResult> = _topicUnsubscribeResultFlow.asSharedFlow()

    internal val _topicPublishResultFlow = MutableSharedFlow<MqttTopicResult>(extraBufferCapacity = this.flowOptions.topicResultBufferCapacity)
    val topicPublishResultFlow: SharedFlow<MqttTopicResult> = _topicPublishResultFlow.asSharedFlow()

    internal val _receiveMessageFlow = MutableSharedFlow<MqttReceiveMessage>(extraBufferCapacity = this.flowOptions.receiveMessageBufferCapacity)
    val receiveMessageFlow: SharedFlow<MqttReceiveMessage> = _receiveMessageFlow.asSharedFlow()

    internal val _sendResultFlow = MutableSharedFlow<MqttSendResult>(extraBufferCapacity = this.flowOptions.sendResultBufferCapacity)
    val sendResultFlow: SharedFlow<MqttSendResult> = _sendResultFlow.asSharedFlow()

    /**
     * Reuses the state-event capacity and is exposed only internally.
     */
    internal val _adapterConnectionEventFlow = MutableSharedFlow<MqttAdapterConnectionEvent>(extraBufferCapacity = this.flowOptions.stateEventBufferCapacity)
    internal val adapterConnectionEventFlow: SharedFlow<MqttAdapterConnectionEvent> = _adapterConnectionEventFlow.asSharedFlow()

    /**
     * The holder is kept as Any and compared only by reference; version is the adapterVersions
     * value assigned at this install.
     */
    class AdapterLease internal constructor(
        internal val adapterKey: String,
        internal val version: Int,
        private val holder: Any
    ) {
        // Reference identity, so a lease issued for an earlier install fails even when the key is
        // the same.
        internal fun matches(candidate: Any): Boolean = holder === candidate
    }

    /**
     * Used both for an absent key and for a retired or stale holder, so callers get the same error
     * in either case.
     */
    private fun adapterNotInstalled(adapterKey: String): IllegalStateException =
        IllegalStateException("MQTT adapter not installed: $adapterKey")

    /**
     * The lookup is done without the manager lock. If the holder is retired between lookup and
     * check, runIfActiveSuspend returns the retired fallback instead of running block.
     */
    private suspend fun adapterResult(
        adapterKey: String,
        block: suspend (MqttSdkAdapter) -> Result<Unit>
    ): Result<Unit> {
        val key = normalizeAdapterKey(adapterKey)
            ?: return Result.failure(IllegalArgumentException("adapterKey is required"))
        val holder = adapters[key] ?: return Result.failure(adapterNotInstalled(key))
        return holder.runIfActiveSuspend(ManagerInvoker(this, key, 1).asResult()) { activeHolder ->
            adapterResultBlock(activeHolder, block)
        }
    }

    /**
     * Trims, so " a " and "a" address the same entry; a blank key such as "  " becomes null, and
     * each caller rejects it.
     */
    private fun normalizeAdapterKey(adapterKey: String): String? =
        adapterKey.trim().takeIf { it.isNotEmpty() }

    /**
     * Synchronous counterpart of adapterResult; block runs under the holder's admission lock
     * through resultSync.
     */
    private fun adapterResultSync(
        adapterKey: String,
        block: (MqttSdkAdapter) -> Result<Unit>
    ): Result<Unit> {
        val key = normalizeAdapterKey(adapterKey)
            ?: return Result.failure(IllegalArgumentException("adapterKey is required"))
        val holder = adapters[key] ?: return Result.failure(adapterNotInstalled(key))
        return resultSync(holder, key, block)
    }

    /**
     * Throws rather than returning a Result: IllegalArgumentException for a blank key,
     * IllegalStateException for an absent or retired holder.
     */
    private fun <T> adapterValueSync(adapterKey: String, block: (MqttSdkAdapter) -> T): T {
        val key = normalizeAdapterKey(adapterKey)
            ?: throw IllegalArgumentException("adapterKey is required")
        val holder = adapters[key] ?: throw adapterNotInstalled(key)
        return holder.runIfActive({ throw adapterNotInstalled(key) }) { activeHolder ->
            block(activeHolder.adapter)
        }
    }

    /**
     * Shared by the key path, the lease path and the per-adapter loops of disconnectAll and
     * notifyNetworkAvailable.
     */
    private fun resultSync(
        holder: AdapterHolder,
        adapterKey: String,
        block: (MqttSdkAdapter) -> Result<Unit>
    ): Result<Unit> {
        return holder.runIfActive(ManagerInvoker(this, adapterKey, 0).asResult()) { activeHolder ->
            block(activeHolder.adapter)
        }
    }

    /**
     * Unlike adapterResult, the key comes from the lease, which was already normalized at install,
     * so it is not trimmed again.
     */
    private suspend fun leaseResult(
        lease: AdapterLease,
        block: suspend (MqttSdkAdapter) -> Result<Unit>
    ): Result<Unit> {
        // Check holder identity inside the same registry lock used by retireAdapter(). A stale lease is
        // rejected even if the adapter key was reused by another holder.
        val holder = synchronized(this) {
            adapters[lease.adapterKey]?.takeIf { lease.matches(it) }
        } ?: return Result.failure(adapterNotInstalled(lease.adapterKey))
        return holder.runIfActiveSuspend(ManagerInvoker(this, lease.adapterKey, 1).asResult()) { activeHolder ->
            runLeaseBlock(activeHolder, block)
        }
    }

    /**
     * Same identity check as leaseResult, then runs block synchronously under the admission lock.
     */
    private fun leaseResultSync(
        lease: AdapterLease,
        block: (MqttSdkAdapter) -> Result<Unit>
    ): Result<Unit> {
        val holder = synchronized(this) {
            adapters[lease.adapterKey]?.takeIf { lease.matches(it) }
        } ?: return Result.failure(adapterNotInstalled(lease.adapterKey))
        return resultSync(holder, lease.adapterKey, block)
    }

    /**
     * Throws "not installed" both for a stale lease and for a holder retired after lookup.
     */
    private fun <T> leaseValueSync(lease: AdapterLease, block: (MqttSdkAdapter) -> T): T {
        val holder = synchronized(this) {
            adapters[lease.adapterKey]?.takeIf { lease.matches(it) }
        } ?: throw adapterNotInstalled(lease.adapterKey)
        return holder.runIfActive({ throw adapterNotInstalled(lease.adapterKey) }) { activeHolder ->
            block(activeHolder.adapter)
        }
    }

    /**
     * Fails when the registry holds a different holder for the key, or when another caller has
     * already won retire(). A second release of the same holder therefore reports "not installed".
     */
    private fun retireAdapter(adapterKey: String, holder: AdapterHolder): Result<Unit> {
        val removed = synchronized(this) {
            val current = adapters[adapterKey]
            if (current !== holder || !holder.retire()) return@synchronized false
            // Bumped inside the lock before removal, e.g. a key installed at version 1 reads 2
            // once retired.
            adapterVersions[adapterKey] = (adapterVersions[adapterKey] ?: 0) + 1
            // Keep the TOCTOU check under the registry lock. Only the holder that won retire()
            // may become the removable live entry.
            adapters.remove(adapterKey, holder)
            true
        }
        if (!removed) return Result.failure(adapterNotInstalled(adapterKey))

        // Runs outside the manager lock; the forwarders also check isRetired, so items seen after
        // retirement are dropped even before cancellation lands.
        holder.cancelCollectors()
        // Serialize release behind the retired holder's admission gate. Session users either
        // finished before this block or receive a typed "adapter not installed" error.
        scope.launch {
            // Launched rather than awaited: a success return means the entry left the registry,
            // not that the adapter has finished releasing.
            retireAdapterTask(holder, this@MqttAppManager, adapterKey)
        }
        logger.d("MqttAppManager", "MQTT adapter retired: key=$adapterKey")
        logger.i("MqttAppManager", "MQTT adapter uninstalled: key=$adapterKey")
        return Result.success(Unit)
    }

    /**
     * Copies only when the keys differ, e.g. a request the adapter returns with key "" comes back
     * stamped with the registry key "a".
     */
    private fun withAdapterKey(request: MqttRequest, adapterKey: String): MqttRequest {
        return if (request.adapterKey == adapterKey) request else request.copy(adapterKey = adapterKey)
    }

    suspend fun init(
        adapterKey: String,
        context: Context,
        config: MqttAppSessionConfig
    ): Result<Unit> = adapterResult(adapterKey, InitAdapterFirst(context, config)::invoke)

    internal suspend fun init(
        lease: AdapterLease,
        context: Context,
        config: MqttAppSessionConfig
    ): Result<Unit> = leaseResult(lease, InitAdapterSecond(context, config)::invoke)

    /**
     * The timeout is passed as whole milliseconds, truncated: the default 15 seconds becomes
     * 15000.
     */
    suspend fun connect(
        adapterKey: String,
        timeout: Duration = 15.seconds
    ): Result<Unit> = adapterResult(adapterKey, ConnectAdapterFirst(timeout.inWholeMilliseconds)::invoke)

    internal suspend fun connect(
        lease: AdapterLease,
        timeout: Duration = 15.seconds
    ): Result<Unit> = leaseResult(lease, ConnectAdapterSecond(timeout.inWholeMilliseconds)::invoke)

    /**
     * Provider and fast-path state are read together under the manager lock, so both reflect one
     * moment.
     */
    suspend fun awaitReady(
        adapterKey: String,
        timeout: Duration
    ): Result<Unit> {
        val key = normalizeAdapterKey(adapterKey)
            ?: return Result.failure(IllegalArgumentException("adapterKey is required"))
        val providerOrFastPath = synchronized(this) {
            val holder = adapters[key]
            val provider = readinessProviders[key]
            // The connected fast path applies only while no readiness provider is registered;
            // a registered provider is the sole authority for the key.
            val connected = holder != null && !holder.isRetired() &&
                holder.adapter.connectionState.value is MqttConnectionState.Connected
            provider to connected
        }
        val (provider, fastPathReady) = providerOrFastPath
        if (provider != null) {
            // The provider is awaited outside the manager lock.
            logger.d("MqttAppManager", "event=readiness_provider_await key=$key")
            return provider.awaitReady(timeout)
        }
        // With no provider the call never waits: timeout is unused, and a live but not Connected
        // adapter fails at once.
        if (fastPathReady) return Result.success(Unit)
        logger.e("MqttAppManager", "event=readiness_provider_missing key=$key")
        return Result.failure(MqttReadinessProviderUnavailableException(key))
    }

    /**
     * Missing or retired key gives the same "not installed" failure as other key calls.
     */
    fun disconnect(adapterKey: String): Result<Unit> = adapterResultSync(adapterKey) { it.disconnect() }

    /**
     * Walks the live map view without copying it; one adapter's failure does not stop the rest.
     * The message lists only the failing keys, dropping their causes, and an empty registry yields
     * success.
     */
    fun disconnectAll(): Result<Unit> {
        val failures = adapters.entries
            .mapNotNull { (key, holder) ->
                resultSync(holder, key) { it.disconnect() }
                    .exceptionOrNull()
                    ?.let { key to it }
            }
        return if (failures.isEmpty()) Result.success(Unit)
        else Result.failure(Exception("disconnect failed: ${failures.joinToString { it.first }}"))
    }

    /**
     * Same per-adapter loop and failure reporting as disconnectAll.
     */
    fun notifyNetworkAvailable(available: Boolean): Result<Unit> {
        val failures = adapters.entries
            .mapNotNull { (key, holder) ->
                resultSync(holder, key, FlagSdkMapper(available, 0).asResultBlock())
                    .exceptionOrNull()
                    ?.let { key to it }
            }
        return if (failures.isEmpty()) Result.success(Unit)
        else Result.failure(Exception("notifyNetworkAvailable failed: ${failures.joinToString { it.first }}"))
    }

    /**
     * Single-key form; fails on a blank, absent or retired key.
     */
    fun notifyNetworkAvailable(adapterKey: String, available: Boolean): Result<Unit> =
        adapterResultSync(adapterKey, FlagSdkMapper(available, 1).asResultBlock())

    /**
     * Lease form; a stale lease fails with "not installed".
     */
    internal fun notifyNetworkAvailable(lease: AdapterLease, available: Boolean): Result<Unit> =
        leaseResultSync(lease) { it.notifyNetworkAvailable(available) }

    /**
     * Routed like disconnect, under the holder's admission lock.
     */
    fun updateAccessToken(adapterKey: String, accessToken: String): Result<Unit> =
        adapterResultSync(adapterKey) { it.updateAccessToken(accessToken) }

    /**
     * Same path as uninstallAdapter(key): look up under the lock, then retire.
     */
    fun release(adapterKey: String): Result<Unit> {
        val key = normalizeAdapterKey(adapterKey)
            ?: return Result.failure(IllegalArgumentException("adapterKey is required"))
        val holder = synchronized(this) { adapters[key] }
            ?: return Result.failure(adapterNotInstalled(key))
        return retireAdapter(key, holder)
    }

    /**
     * Uninstalls every named adapter independently; failures are collected and reported together.
     */
    fun releaseAll(): Result<Unit> {
        // Iterates a snapshot list while retireAdapter removes entries. An entry retired by
        // another caller in between is reported as a failure.
        val failures = adapters.entries.toList()
            .mapNotNull { (key, holder) -> retireAdapter(key, holder).exceptionOrNull()?.let { key to it } }
        return if (failures.isEmpty()) Result.success(Unit)
        else Result.failure(Exception("release failed: ${failures.joinToString { it.first }}"))
    }

    /**
     * Returns an MqttRequest instead of a Result: -5016 for a blank key, -5012 for an absent or
     * retired holder.
     */
    fun send(request: MqttSendRequest): MqttRequest {
        val key = normalizeAdapterKey(request.adapterKey)
            ?: return MqttRequest(-5016, 0, "")
        val holder = adapters[key] ?: return MqttRequest(-5012, 0, key)
        // adapter.send runs under the admission lock, so it cannot overlap release of this holder.
        return holder.runIfActive({ MqttRequest(-5012, 0, key) }) { activeHolder ->
            withAdapterKey(activeHolder.adapter.send(request), key)
        }
    }

    /**
     * The value getters below throw on a blank, absent or retired key instead of returning a
     * Result.
     */
    fun generateClientId(adapterKey: String): String = adapterValueSync(adapterKey) { it.generateClientId() }

    internal fun generateClientId(lease: AdapterLease): String = leaseValueSync(lease) { it.generateClientId() }

    fun getAdapterName(adapterKey: String): String = adapterValueSync(adapterKey) { it.adapterName }

    fun getVersion(adapterKey: String): String = adapterValueSync(adapterKey) { it.version }

    /**
     * Returns the adapter's own StateFlow, and the caller keeps it after the adapter is retired.
     */
    fun connectionState(adapterKey: String): StateFlow<MqttConnectionState> = adapterValueSync(adapterKey) { it.connectionState }

    fun isSessionValid(adapterKey: String): Boolean = adapterValueSync(adapterKey) { it.isSessionValid() }

    /**
     * Returns 0 for a blank or never-installed key. Since only install and retire change the
     * counter, an odd value follows an install and an even one follows a retire.
     */
    fun adapterVersion(adapterKey: String): Int {
        val key = normalizeAdapterKey(adapterKey) ?: return 0
        return adapterVersions[key] ?: 0
    }

    /** Installs an internal diagnostic logger owned by this manager instance. */
    fun installLogger(newLogger: MqttLogger): MqttAppManager {
        logger = newLogger
        return this
    }

    /**
     * Runs entirely under the manager lock, so the duplicate check, the version bump and the
     * registry put are atomic with respect to retireAdapter and lease lookups.
     */
    internal fun installAdapterWithLease(adapterKey: String, adapter: MqttSdkAdapter): Result<AdapterLease> {
        synchronized(this) {
            val key = normalizeAdapterKey(adapterKey)
                ?: return Result.failure(IllegalArgumentException("adapterKey is required"))
            // A duplicate key fails before any counter changes.
            if (adapters.containsKey(key)) return Result.failure(IllegalStateException("MQTT adapter already installed: $key"))
            // After a retire that left the counter at 2, this reinstall gets 3.
            val version = (adapterVersions[key] ?: 0) + 1
            val holder = AdapterHolder(adapter)
            adapterVersions[key] = version
            adapters[key] = holder
            // The collectors get a closure over this holder's own flag, so each install's
            // forwarders stop on that install's retirement only.
            holder.installCollectors(collectAdapterFlows(key, version, adapter) { holder.isRetired() })
            logger.i("MqttAppManager", "MQTT adapter installed: key=$key, name=${adapter.adapterName}")
            return Result.success(AdapterLease(key, version, holder))
        }
    }

    /**
     * Drops the lease; key-based callers address the adapter by name only.
     */
    fun installAdapter(adapterKey: String, adapter: MqttSdkAdapter): Result<Unit> =
        installAdapterWithLease(adapterKey, adapter).map { Unit }

    /**
     * A stale lease is a no-op success, unlike uninstallAdapter(key), which fails for an absent
     * key. A matching holder already retired by another thread still fails inside retireAdapter.
     */
    internal fun uninstallAdapter(lease: AdapterLease): Result<Unit> {
        val holder = synchronized(this) {
            adapters[lease.adapterKey]?.takeIf { lease.matches(it) }
        } ?: return Result.success(Unit)

        return retireAdapter(lease.adapterKey, holder)
    }

    fun uninstallAdapter(adapterKey: String): Result<Unit> {
        val key = normalizeAdapterKey(adapterKey)
            ?: return Result.failure(IllegalArgumentException("adapterKey is required"))
        val holder = synchronized(this) { adapters[key] }
            ?: return Result.failure(adapterNotInstalled(key))
        return retireAdapter(key, holder)
    }

    /**
     * Throws on a blank key instead of returning a Result. It replaces any current provider
     * unconditionally, which leaves that provider's lease stale.
     */
    internal fun registerReadinessProvider(
        adapterKey: String,
        provider: MqttReadinessProvider
    ): ReadinessProviderLease {
        synchronized(this) {
            val key = normalizeAdapterKey(adapterKey)
                ?: throw IllegalArgumentException("adapterKey is required")
            val version = (readinessProviderVersions[key] ?: 0) + 1
            readinessProviderVersions[key] = version
            readinessProviders[key] = provider
            logger.d("MqttAppManager", "event=readiness_provider_registered key=$key generation=$version")
            return ReadinessProviderLease(key, version, provider)
        }
    }

    /**
     * Never fails. The log line records whether this lease actually removed its provider.
     */
    internal fun unregisterReadinessProvider(lease: ReadinessProviderLease) {
        val removed = synchronized(this) {
            // A lease owns only its exact provider generation, so a stale lease cannot remove a
            // newer provider registered under the same adapter key.
            val current = readinessProviders[lease.adapterKey]
            if (current != null && lease.matches(current) &&
                readinessProviderVersions[lease.adapterKey] == lease.version
            ) {
                readinessProviders.remove(lease.adapterKey, current)
                true
            } else {
                false
            }
        }
        logger.d("MqttAppManager", "event=readiness_provider_unregister key=${lease.adapterKey} generation=${lease.version} removed=$removed")
    }

    /**
     * True only while the registry holds this exact holder and it has not been retired.
     */
    internal fun isLeaseActive(lease: AdapterLease): Boolean =
        synchronized(this) {
            val holder = adapters[lease.adapterKey]
            holder != null && lease.matches(holder) && !holder.isRetired()
        }

    companion object {
        private const val TAG = "MqttAppManager"

        // Bodies of the manager's lambdas that its lambda classes (FlagSdkMapper, ManagerInvoker)
        // call; each returns the Result boxed, as a lambda does.
        @JvmStatic
        fun notifyAvailableResult(available: Boolean, adapter: MqttSdkAdapter): Any =
            adapter.notifyNetworkAvailable(available)

        @JvmStatic
        fun notifyAdapterResultOf(available: Boolean, adapter: MqttSdkAdapter): Any =
            adapter.notifyNetworkAvailable(available)

        @JvmStatic
        fun missingAdapterResult(manager: MqttAppManager, adapterKey: String): Any =
            Result.failure<Unit>(manager.adapterNotInstalled(adapterKey))

        @JvmStatic
        fun missingAdapterResultSync(manager: MqttAppManager, adapterKey: String): Any =
            Result.failure<Unit>(manager.adapterNotInstalled(adapterKey))

        /**
         * The cast is unchecked; erased generics mean only the function's arity is known here.
         */
        @Suppress("UNCHECKED_CAST")
        private fun Function0<*>.asResult() = this as () -> Result<Unit>

        @Suppress("UNCHECKED_CAST")
        private fun Function1<*, *>.asResultBlock() = this as (MqttSdkAdapter) -> Result<Unit>

        /**
         * Volatile so the unsynchronized first read in getInstance sees a fully published
         * instance.
         */
        @Volatile
        private var instance: MqttAppManager? = null

        /**
         * flowOptions takes effect only on the first call that creates the instance; later
         * arguments are ignored.
         */
        fun getInstance(flowOptions: MqttFlowOptions = MqttFlowOptions()): MqttAppManager =
            instance ?: synchronized(this) {
                instance ?: MqttAppManager(flowOptions).also { instance = it }
            }
    }

    /**
     * Jobs run on a SupervisorJob scope, so one failing forwarder does not cancel the others. The
     * jobs start before installCollectors stores them.
     */
    private fun collectAdapterFlows(
        adapterKey: String,
        adapterVersion: Int,
        adapter: MqttSdkAdapter,
        isRetired: () -> Boolean
    ): List<Job> {
        // Each launch forwards one adapter flow; every forwarded item is re-stamped with the
        // registry key, and items arriving after retirement are dropped.
        return listOf(
            scope.launch { collectStateEvents(adapter, isRetired, this@MqttAppManager, adapterKey) },
            scope.launch { collectTopicMessages(adapter, isRetired, this@MqttAppManager, adapterKey) },
            scope.launch { collectTopicSubscribeResults(adapter, isRetired, this@MqttAppManager, adapterKey) },
            scope.launch { collectTopicUnsubscribeResults(adapter, isRetired, this@MqttAppManager, adapterKey) },
            scope.launch { TopicPublishResultForwarder(adapter, isRetired, this@MqttAppManager, adapterKey).forward() },
            scope.launch { ReceiveMessageForwarder(adapter, isRetired, this@MqttAppManager, adapterKey).forward() },
            scope.launch { SendResultForwarder(adapter, isRetired, this@MqttAppManager, adapterKey).forward() },
            // Connection edges of this install, tagged with its key and version.
            scope.launch { collectConnectionState(adapter, isRetired, this@MqttAppManager, adapterKey, adapterVersion) }
        )
    }
}
