/*
 * Manages one BLE connection to a power bank or charger, identified by a MAC address, and hands
 * out command servers that talk to it over protocol channels. awaitReady starts the connect
 * through the HAL adapter and waits on the userAction state flow, which moves from Paused to
 * Active and ends at Idle on success or Dispatch on error. finalizeConnection negotiates the MTU,
 * opens the default channel and re-attaches cached servers before it sets Idle. connect creates or
 * reuses one server per kind and channel key, and each server is bound to a channel cached by its
 * config. Servers and channels live in concurrent maps guarded by serverMutex; detachAllServers
 * drops the channels but keeps the servers, while release disposes both and cancels sessionScope.
 */
package com.dratanex.device.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import logging.AppLogger
import ble.device.BleDevice
import com.jmesh.blebase.exception.BleException
import device.protocol.PowerBankPacketCodec
import com.dratanex.care.domain.channel.ble.BleConnection
import com.dratanex.care.domain.channel.ble.AbstractBleCmdServer
import com.dratanex.care.domain.channel.ble.BleProtocolConnection
import com.dratanex.care.domain.channel.ble.BleServerKind
import com.dratanex.care.domain.channel.ble.BleSessionInfo
import com.dratanex.device.device.powerbank.PowerBankBleServer
import com.dratanex.device.device.zc.ZCAuthChannel
import com.dratanex.device.device.zc.ZCNoAuthChannel
import com.dratanex.protocol.dynamic.ProtocolSchemeContext
import com.ixdevan.ble.BleConnector
import com.ixdevan.ble.CustomIBleHalAdapter as DefaultHal
import app.device.product.PowerBankModel
import formatting.BytesFormatter
import packet.BtPacketManager
import app.navigation.Action
import app.navigation.Text
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlin.time.Duration.Companion.seconds

/**
 * Paused and Finished are treated as unusable states: finalizeConnection, connect and openChannel
 * all refuse to proceed while the state is either one.
 */
class BleDeviceSession(
    internal val macAddress: String,
    private val deviceInfo: PowerBankModel,
    private val schemeContext: ProtocolSchemeContext?,
) : BleProtocolConnection {

    /**
     * One codec, built from the model and the optional scheme context, is shared by every channel
     * this session opens.
     */
    private val protocolAdapter: BtPacketManager = PowerBankPacketCodec(deviceInfo, schemeContext)

    /**
     * Channel config used when no explicit config is given: the "default" entry, or the first one.
     */
    private val defaultChannelConfig: BleSessionInfo = deviceInfo.getProfiles().first()

    private val halAdapter: BleConnector = DefaultHal
    /**
     * Also handed to every BleChannel, so channel work runs on the IO pool too.
     */
    internal val dispatcher = Dispatchers.IO
    /**
     * Session state: Paused before connecting and after detach or release, Active while a connect
     * is in flight, Idle once connected, Dispatch carrying an error text, and Finished after
     * disconnect.
     */
    internal val userAction = MutableStateFlow<Action>(Action.Paused)
    override val connectionState: StateFlow<Action> = userAction.asStateFlow()

    /**
     * Servers receive this session as their sessionScope argument. SupervisorJob keeps one failing
     * child from cancelling its siblings, and release cancels the whole scope.
     */
    internal val sessionScope = CoroutineScope(dispatcher + SupervisorJob())
    /**
     * Guards creation of servers and channels, so two callers with the same key never build two
     * instances.
     */
    private val serverMutex = Mutex()
    /**
     * Serializes awaitReady, so only one connect-and-retry sequence runs at a time.
     */
    private val connectMutex = Mutex()
    /**
     * Serializes MTU requests, so pendingMtuContinuation never holds more than one waiter.
     */
    private val mtuMutex = Mutex()

    /**
     * 23 bytes is the default BLE ATT MTU. It is replaced when onMtuChanged reports a value, and
     * reset by release and detachAllServers.
     */
    @Volatile
    internal var mtu: Int = 23

    /**
     * Device handle of the current connection; channels read it through a lambda, so they always
     * see the latest value.
     */
    @Volatile
    internal var activeChannel: BleDevice? = null

    /**
     * Single slot that completeMtuRequest empties with getAndSet, so each request is resumed at
     * most once.
     */
    private val pendingMtuContinuation = AtomicReference<CancellableContinuation<Result<Int>>?>(null)
    /**
     * Keyed by channelKey; only channels whose open succeeded are stored.
     */
    private val channels = ConcurrentHashMap<String, BleChannel>()
    /**
     * Keyed by server kind plus channel key, so the same kind on two configs gets two servers.
     */
    private val servers = ConcurrentHashMap<Pair<BleServerKind, String>, AbstractBleCmdServer>()

    /** Receives the answer to this session's MTU requests. */
    private val gattCallback by lazy {
        object : MtuCallback() {
            override fun onMtuChanged(mtu: Int) {
                // The size is stored before resuming, so the waiting caller and any channel
                // reading { mtu } already see it.
                this@BleDeviceSession.mtu = mtu
                completeMtuRequest(Result.success(mtu))
            }

            override fun onFailure(exception: BleException) = completeMtuRequest(Result.failure(exception))
        }
    }

    /**
     * Passed to halAdapter.connect on each attempt; lazy, so one instance serves every reconnect.
     */
    private val gattListener by lazy { BleDeviceSessionGattCallback(this) }

    /**
     * Runs when a connection is reported; it returns early on Paused or Finished, on a session
     * terminated during MTU negotiation, or when the state is already Idle.
     */
    internal suspend fun finalizeConnection(device: BleDevice) {
        if (SessionStates.isActive(userAction.value)) {
            AppLogger.warn(TAG, "[${getDeviceTag()}] onConnectSuccess ignored, session already ${userAction.value}")
            return
        }

        // withTimeout throws inside runCatching, so a stalled negotiation becomes a failure after
        // 5 s and the connect goes on with the current mtu, which is 23 on a fresh session.
        val mtuResult = runCatching {
            withTimeout(5.seconds) { requestMtu(device) }
        }
        if (mtuResult.isFailure) {
            AppLogger.warn(TAG, "[${getDeviceTag()}] MTU negotiation failed/timed out, using default MTU=$mtu")
        }

        // Checked again because disconnect or release can run while the MTU request is suspended.
        if (SessionStates.isActive(userAction.value)) {
            AppLogger.warn(TAG, "[${getDeviceTag()}] Session terminated during MTU negotiation, aborting connect flow")
            return
        }

        // Already connected: nothing left to finalize
        if (userAction.value == Action.Idle) return

        // Must be set before openChannel, because new channels read the device through {
        // activeChannel }.
        activeChannel = device

        // The return is non-local and leaves finalizeConnection, so servers are not reattached and
        // the Dispatch state ends attemptConnect's wait as a failure.
        openChannel(defaultChannelConfig).onFailure { error ->
            userAction.value = Action.Dispatch(Text.ResourceText(error.message ?: "Channel open failed"))
            return
        }

        // Channels were cleared by detach or release, so cached servers need fresh ones before the
        // state becomes Idle.
        reattachAllServers()
        userAction.value = Action.Idle
    }

    private suspend fun requestMtu(device: BleDevice, value: Int): Result<Int> = mtuMutex.withLock {
        suspendCancellableCoroutine { continuation ->
            pendingMtuContinuation.set(continuation)
            // Clears the slot only if it still holds this continuation, so a cancelled request
            // cannot erase a newer one.
            continuation.invokeOnCancellation {
                pendingMtuContinuation.compareAndSet(continuation, null)
            }
            // The answer arrives through gattCallback, which resumes this continuation via
            // completeMtuRequest.
            halAdapter.requestMtu(device, value, gattCallback)
        }
    }

    // MTU requested while finalizing a new connection.
    internal suspend fun requestMtu(bleDevice: BleDevice): Result<Int> {
        // A fresh connection asks for 512; the link may settle on a smaller value, which
        // onMtuChanged stores.
        return requestMtu(bleDevice, 512)
    }

    /**
     * Returns success as soon as one attempt reaches Idle, and makes at most two attempts.
     */
    override suspend fun awaitReady(timeoutMs: Long): Result<Unit> = connectMutex.withLock {
        val first = attemptConnect(timeoutMs)
        if (first is ConnectAttempt.Success) return Result.success(Unit)
        val failure = first as ConnectAttempt.Failed

        // Heuristic for a stale BLE cache: the first connect attempt failed with a timeout /
        // GATT 133 / GATT exception. Run a warmup scan and retry once.
        val state = failure.terminalState
        // A Dispatch text such as "Connect Timeout" or "gattStatus=133" counts as stale cache. Any
        // other Dispatch text, or a failure without a Dispatch state, is returned at once without
        // a retry.
        val looksLikeStaleCache = state is Action.Dispatch && (
                state.text.text.contains("Timed out", ignoreCase = true) ||
                    state.text.text.contains("Timeout", ignoreCase = true) ||
                    state.text.text.contains("gattStatus=133") ||
                    state.text.text.contains("Gatt Exception", ignoreCase = true)
                )
        if (!looksLikeStaleCache) {
            return if (state is Action.Dispatch) {
                Result.failure(Exception(state.text.text))
            } else {
                Result.failure(failure.throwable ?: Exception("unknown error"))
            }
        }

        AppLogger.warn(TAG, "[${getDeviceTag()}] connect failed like stale BLE cache, warmup scan then retry once")
        // Scans for 2000 ms before the single retry; the result of the retry is returned whatever
        // it is.
        halAdapter.warmupScan(2000L)

        val second = attemptConnect(timeoutMs)
        if (second is ConnectAttempt.Success) return Result.success(Unit)
        val retryFailure = second as ConnectAttempt.Failed
        val retryState = retryFailure.terminalState
        if (retryState is Action.Dispatch) {
            Result.failure(Exception(retryState.text.text))
        } else {
            Result.failure(retryFailure.throwable ?: Exception("unknown error"))
        }
    }

    override val sessionId: Int
        get() = mtu

    /**
     * Fails at once while the state is Paused or Finished; otherwise it returns a cached or newly
     * created server for the kind and config, with the default config used when config is null.
     */
    override suspend fun connect(kind: BleServerKind, config: BleSessionInfo?): Result<AbstractBleCmdServer> {
        if (SessionStates.isActive(userAction.value)) {
            return Result.failure(Exception("Session is disconnected"))
        }

        val targetConfig = config ?: defaultChannelConfig
        val configKey = channelKey(targetConfig)
        val key = kind to configKey

        // Lock-free lookup first; the map is read again under serverMutex in case another caller
        // created the server meanwhile.
        val server = servers[key] ?: serverMutex.withLock {
            servers[key]?.let { existing ->
                AppLogger.debug(TAG, "[${getDeviceTag()}] getServer: hit the cache , kind=$kind , ${existing.hashCode()}")
                return@withLock existing
            }

            val created = createServer(kind, targetConfig)

            // Uses the Locked variant because Mutex is not reentrant: openChannel would wait on
            // serverMutex, which this coroutine already holds, forever.
            val channelResult = openChannelLocked(targetConfig)

            // On channel failure the return leaves connect itself, so the new server is never
            // stored in servers.
            channelResult.onSuccess { channel ->
                created.attachChannel(channel)
            }.onFailure { error ->
                return Result.failure(error)
            }

            servers[key] = created
            AppLogger.debug(TAG, "[${getDeviceTag()}] getServer: created ${created.javaClass.simpleName}, kind=$kind , ${created.hashCode()}")
            created
        }

        // initServer runs on every call, cache hits included, and its failure is passed through
        // while the server stays cached.
        return server.initServer().fold(
            onSuccess = {
                AppLogger.debug(TAG, "[${getDeviceTag()}] getServer: initServer success, ${server.javaClass.simpleName}")
                Result.success(server)
            },
            onFailure = { error ->
                AppLogger.warn(TAG, "[${getDeviceTag()}] getServer: initServer failed kind=$kind, error=${error.message}")
                Result.failure(error)
            },
        )
    }

    /**
     * The state is read when negotiationMtu is called, not when the flow is collected; null is
     * emitted when not Idle or when there is no device.
     */
    override fun negotiationMtu(size: Int): Flow<Result<Int>?> {
        return if (userAction.value == Action.Idle) {
            flow { emit(activeChannel?.let { requestMtu(it, size) }) }
        } else {
            flow { emit(null) }
        }
    }

    /**
     * Finished is set first, so finalizeConnection and connect refuse to proceed from then on.
     * Servers and channels are kept; release disposes them.
     */
    override fun disconnect() {
        try {
            AppLogger.info(TAG, "disconnect enter")
            userAction.value = Action.Finished
            activeChannel?.let {
                halAdapter.disconnect(it)
                halAdapter.clearMtuCallback(it)
            }
            AppLogger.info(TAG, "disconnect done")
        } catch (e: Exception) {
            // A throwing HAL call leaves the state as Dispatch with the message instead of
            // Finished.
            userAction.value = Action.Dispatch(Text.LiteralText(e.message ?: "断开连接异常"))
        } finally {
            AppLogger.info(TAG, "disconnect exit")
        }
    }

    /**
     * Returns Success immediately when already Idle; otherwise it starts a connect and waits up to
     * timeoutMs for Idle or Dispatch.
     */
    private suspend fun attemptConnect(timeoutMs: Long): ConnectAttempt {
        try {
            if (userAction.value == Action.Idle) return ConnectAttempt.Success

            // Any existing bond is removed before every attempt, the retry included.
            removeBondIfExists()

            userAction.value = Action.Active
            // The HAL connect call is made on the main thread.
            withContext(Dispatchers.Main) {
                halAdapter.connect(macAddress, gattListener)
            }
        } catch (ce: CancellationException) {
            // Cancellation is rethrown, so a cancelled caller is not turned into a Failed attempt.
            throw ce
        } catch (e: Exception) {
            AppLogger.error(TAG, "connectDevice error: ${e.message}", null)
            val err = Action.Dispatch(Text.LiteralText(e.message ?: "连接异常"))
            userAction.value = err
            return ConnectAttempt.Failed(err, e)
        }

        // Example: with timeoutMs 10000, a Dispatch set by the connect callback after 3 s ends the
        // wait as Failed with no throwable, while no change for 10 s becomes a Dispatch with the
        // timeout message.
        val final = waitForState(timeoutMs) { it == Action.Idle || it is Action.Dispatch }
        return final.fold(
            onSuccess = { state ->
                if (state == Action.Idle) {
                    ConnectAttempt.Success
                } else {
                    ConnectAttempt.Failed(state, null)
                }
            },
            onFailure = { error ->
                val err = Action.Dispatch(Text.LiteralText(error.message ?: "Timed out waiting for connection"))
                userAction.value = err
                ConnectAttempt.Failed(err, error)
            },
        )
    }

    override fun isSessionValid(): Boolean {
        val state = userAction.value
        // Both the state and the HAL's own view must agree that the link is up.
        return (state is Action.Idle) && halAdapter.isConnected(macAddress)
    }

    /**
     * Entries are removed before any channel is closed, so no lookup during closing can return a
     * closing channel.
     */
    private fun disposeChannels() {
        val closed = ArrayList<BleChannel>(channels.size)
        val iterator = channels.entries.iterator()
        while (iterator.hasNext()) {
            closed.add(iterator.next().value)
            iterator.remove()
        }
        for (channel in closed) {
            channel.close()
        }
    }

    /**
     * Called on MTU success, on failure and on release; a null or finished continuation is simply
     * skipped.
     */
    internal fun completeMtuRequest(result: Result<Int>) {
        val continuation = pendingMtuContinuation.getAndSet(null)
        if (continuation != null && continuation.isActive) {
            continuation.resume(result)
        }
    }

    /**
     * PassThrough always gets a pass-through server. DeviceProtocol picks by model: power bank
     * types need schemeContext (requireNotNull throws otherwise), DesktopChargerFastB gets the
     * authenticated channel, other smart chargers the non-authenticated one, and any other model
     * falls back to pass-through.
     */
    private fun createServer(kind: BleServerKind, config: BleSessionInfo): AbstractBleCmdServer {
        return when (kind) {
            BleServerKind.PassThrough -> PassThroughBleCmdServer(
                sessionScope = this@BleDeviceSession,
                config = config,
            )

            BleServerKind.DeviceProtocol -> {
                when (deviceInfo) {
                    is PowerBankModel.PowerBankType -> PowerBankBleServer(
                        sessionScope = this@BleDeviceSession,
                        config = config,
                        schemeContext = requireNotNull(schemeContext) {
                            "PowerBank BLE session requires a device-scoped ProtocolSchemeContext"
                        },
                    )

                    is PowerBankModel.SmartChargerModel -> {
                        when (deviceInfo) {
                            PowerBankModel.DesktopChargerFastB -> ZCAuthChannel(
                                sessionScope = this@BleDeviceSession,
                                config = config,
                            )
                            else -> ZCNoAuthChannel(
                                sessionScope = this@BleDeviceSession,
                                config = config,
                            )
                        }
                    }
                    else -> PassThroughBleCmdServer(
                        sessionScope = this@BleDeviceSession,
                        config = config,
                    )
                }
            }
        }
    }

    internal fun getDeviceTag(): String {
        return BytesFormatter.formatMac(macAddress)
    }

    // ==================== Channel Management ====================

    private fun channelKey(config: BleSessionInfo): String {
        // Two configs with equal firmwareVersion and macAddress map to the same key and share one
        // channel; for example "2" and "X" give "2|X".
        return "${config.firmwareVersion}|${config.macAddress}"
    }

    /**
     * Lock-free lookup first, then a locked re-check and open in openChannelLocked. Fails while
     * the state is Paused or Finished.
     */
    private suspend fun openChannel(config: BleSessionInfo): Result<BleChannel> {
        if (SessionStates.isActive(userAction.value)) {
            return Result.failure(Exception("Session is disconnected"))
        }

        channels[channelKey(config)]?.let { existing ->
            return Result.success(existing)
        }

        return serverMutex.withLock {
            openChannelLocked(config)
        }
    }

    /**
     * Caller must hold serverMutex.
     */
    private suspend fun openChannelLocked(config: BleSessionInfo): Result<BleChannel> {
        val key = channelKey(config)
        // Double-check under lock
        channels[key]?.let {
            return Result.success(it)
        }

        // Device, mtu and state are passed as lambdas, so the channel reads current values after
        // reconnects and MTU changes.
        val channel = BleChannel(
            config,
            macAddress,
            protocolAdapter,
            halAdapter,
            { activeChannel },
            { mtu },
            { userAction.value },
            dispatcher,
        )
        return when (val openResult = channel.open()) {
            is BleConnection.OpenResult.Success -> {
                channels[key] = channel
                Result.success(channel)
            }
            is BleConnection.OpenResult.Failure -> {
                // A failed channel is closed and never stored, so the next call with the same
                // config tries a fresh open.
                channel.close()
                Result.failure(Exception(openResult.reason.text))
            }
        }
    }

    /**
     * Failures are only logged, so one server that cannot reattach does not stop the others or the
     * connect.
     */
    private suspend fun reattachAllServers() {
        for ((kind, server) in servers) {
            openChannel(server.config)
                .onSuccess { channel ->
                    server.attachChannel(channel)
                    AppLogger.debug(TAG, "[${getDeviceTag()}] Reattached channel for server: $kind")
                }.onFailure { error ->
                    AppLogger.warn(TAG, "[${getDeviceTag()}] Failed to reattach server: $kind, error=${error.message}")
                }
        }
    }

    /**
     * Disposes all servers and channels, resets the state and cancels the session scope.
     */
    fun release() {
        // Fails any pending MTU request first, so a suspended requestMtu caller resumes with an
        // error instead of waiting.
        completeMtuRequest(Result.failure(Exception("Session released")))

        val it = servers.entries.iterator()
        while (it.hasNext()) {
            val (kind, server) = it.next()
            server.dispose()
            AppLogger.debug(TAG, "[${getDeviceTag()}] Disposed and removed server: $kind")
            it.remove()
        }

        disposeChannels()
        activeChannel = null
        mtu = 23
        userAction.value = Action.Paused
        // After this, coroutines launched in sessionScope are cancelled and new launches in it
        // will not run.
        sessionScope.cancel()

        AppLogger.debug(TAG, "[${getDeviceTag()}] destroy，更新连接状态为 Disconnected")
    }

    /**
     * If the device is bonded, removes the bond via reflection before connecting.
     * Failures are only logged.
     */
    private suspend fun removeBondIfExists() {
        try {
            // Returns without doing anything when the device has no Bluetooth adapter.
            val adapter = BluetoothAdapter.getDefaultAdapter() ?: return
            val device = adapter.getRemoteDevice(macAddress) ?: return
            if (device.bondState == BluetoothDevice.BOND_BONDED) {
                AppLogger.warn(TAG, "[${getDeviceTag()}] Removing stale bond before connect")
                // removeBond is called through reflection on the device object; any exception from
                // this lookup or call ends in the log below.
                device.javaClass.getMethod("removeBond").invoke(device)
                // Waits 500 ms after removing the bond before the connect goes on.
                delay(500)
            } else {
                AppLogger.debug(TAG, "[${getDeviceTag()}] No existing bond, bondState=${device.bondState}")
            }
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: Exception) {
            AppLogger.warn(TAG, "[${getDeviceTag()}] removeBondIfExists failed: ${e.message}")
        }
    }

    /**
     * Unlike release, servers stay in the map with their jobs cancelled and their channel cleared,
     * so reattachAllServers can rebind them on the next finalizeConnection.
     */
    fun detachAllServers() {
        for ((kind, server) in servers) {
            server.job?.cancel()
            server.job = null
            server.channel = null
            AppLogger.debug(TAG, "[${getDeviceTag()}] Detached channel for server: $kind")
        }
        disposeChannels()

        activeChannel = null
        mtu = 23
        userAction.value = Action.Paused
    }

    /**
     * The current state is checked before waiting, so a state that already matches returns at
     * once; a timeout comes back as a failure instead of an exception.
     */
    private suspend fun waitForState(timeoutMs: Long, predicate: (Action) -> Boolean): Result<Action> {
        return runCatching {
            val current = userAction.value
            if (predicate(current)) {
                current
            } else {
                withTimeout(timeoutMs) {
                    userAction.first { predicate(it) }
                }
            }
        }
    }

    /**
     * Suspends until the state holds a matching value, returning at once if the current one matches.
     */
    internal suspend fun waitForState(predicate: (Action) -> Boolean): Action =
        userAction.first(predicate)

    /**
     * Emits one result: a failure when there is no device, otherwise the outcome of the MTU
     * request.
     */
    internal fun negotiationMtuFlow(mtu: Int): Flow<Result<Int>> = flow {
        val dev = activeChannel ?: run {
            emit(Result.failure(Exception("BleDevice is null")))
            return@flow
        }
        emit(requestMtu(dev, mtu))
    }

    /**
     * Single-item flow that always fails.
     */
    internal fun notConnectedFlow(): Flow<Result<Int>> = flow {
        emit(Result.failure(Exception("Device not connected")))
    }

    /**
     * Returns true for Paused or Finished, the states in which the session refuses to connect or
     * open channels.
     */
    private object SessionStates {
        fun isActive(action: Action): Boolean = action is Action.Paused || action is Action.Finished
    }

    /**
     * Outcome of one connect attempt; Failed carries the terminal state and, when an exception
     * caused it, the throwable, which is null when the failure came from the state flow.
     */
    sealed class ConnectAttempt {
        object Success : ConnectAttempt()
        data class Failed(val terminalState: Action?, val throwable: Throwable?) : ConnectAttempt()
    }

    companion object {
        private const val TAG = "BleDeviceSession"
    }
}
