/*
 * Manages one power bank's BLE connection. connect gets or reuses a BLE session through the
 * BleUseCase resolved from Koin and waits for it to become ready. It then checks that the command
 * server's protocol schema matches the product config and builds a PowerBankCommandService and a
 * PowerBankProtocolPipeline over that server. Parsed device data flows from the shared
 * DeviceDataStateStore into dataState, and entries tagged LOCAL_BLE are removed when the link is
 * torn down, rebuilt or reported disconnected. bleServer, commandService, flowScope, the pipeline
 * and postConnectJob are mutable state that the connect, release and dispose paths set and reset
 * in a fixed order.
 */
package com.dratanex.iot.connect.manager

import android.content.Context
import app.navigation.Action
import codec.UserConfigCommandBuilder
import com.dratanex.care.domain.model.CommandResult
import com.dratanex.care.domain.model.ExceptionHistoryResult
import com.dratanex.care.repo.device.powerbank.PowerBankDeviceSession
import com.dratanex.care.repo.usecase.BleUseCase
import com.dratanex.device.device.powerbank.PowerBankBleServer
import com.dratanex.devicedatastateport.cleaner.ThingSourceChannel
import com.dratanex.thingmodel.PowerBankDataBaseState
import com.dratanex.thingmodel.PowerBankStateParser
import com.dratanex.thingmodel.PowerBankThingModelProductConfig
import devicedata.state.DeviceDataStateStore
import app.device.product.PowerBankModel
import formatting.BytesFormatter
import logging.AppLogger
import prefs.AppSettings

import java.util.concurrent.CancellationException

import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

import org.koin.core.context.GlobalContext

/**
 * PowerBank 设备私有的 BLE 会话实现。
 */
class PowerBankBleDeviceSession(
    private val deviceId: String,
    @Suppress("UNUSED_PARAMETER") context: Context,
    private val model: PowerBankModel,
    private val productConfig: PowerBankThingModelProductConfig,
    private val powerBankThingModelGateway: DeviceDataStateStore,
    private val authFailureHandler: suspend (String) -> Unit
) : PowerBankDeviceSession {

    companion object {
        private const val TAG = "PowerBankSession"

        private const val MAX_RETRY_COUNT = 0

        /** connect 最大等待时间 */
        private val CONNECT_TIMEOUT = 15.seconds
    }

    // ==================== 会话内部状态 ====================

    private var bleServer: PowerBankBleServer? = null
    /**
     * Set only by performConnect after the server passes the type and schema checks. It is cleared
     * again on initServer failure and by releaseConnection, so callers must handle null.
     */
    var commandService: PowerBankCommandService? = null
        private set
    private var protocolPipeline: PowerBankProtocolPipeline? = null
    /**
     * Owns the protocol pipeline, the disconnect collector and the post-connect fetch job, so
     * cancelling its SupervisorJob stops all of them at once. performConnect replaces it on every
     * call, and cancelFlowSubscriptions sets it to null.
     */
    private var flowScope: CoroutineScope? = null
    private var postConnectJob: Job? = null

    /** 已启动的 flow 订阅 Job，用于 cancelFlowSubscriptions 时一次性取消 */
    private val pendingJobs: MutableList<Job> = mutableListOf()

    /**
     * Lives for the whole session and is cancelled only in dispose; it drives the eager collection
     * behind dataState.
     */
    private val sessionScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** 连接状态来自 BLE 会话，独立于 thingModelGateway */
    var connectedState: Flow<Boolean> = flowOf(false)
        private set

    /**
     * Collects the gateway's states eagerly in sessionScope and parses each one, starting from an
     * empty PowerBankDataBaseState. schedulePostConnectFetch reads value.hasData from it, and it
     * keeps its last value once dispose cancels sessionScope.
     */
    val dataState: StateFlow<PowerBankDataBaseState> =
        powerBankThingModelGateway.states
            .map { state -> PowerBankStateParser.parseDeviceState(state) }
            .stateIn(
                scope        = sessionScope,
                started      = SharingStarted.Eagerly,
                initialValue = PowerBankDataBaseState()
            )

    /** 设备拒绝绑定时返回的 TLV 类型 */
    private val authRejectType: Byte = 0x21

    // ==================== 日志 Tag ====================

    private fun logTag(): String = BytesFormatter.mask(deviceId)

    /**
     * Resolved from the global Koin container on each call, so Koin must be started before any
     * connection method runs.
     */
    private fun bleUseCase(): BleUseCase = GlobalContext.get().get<BleUseCase>()

    // ==================== 连接管理 ====================

    override suspend fun connect(forceReconnect: Boolean, needFetchData: Boolean, onSuccess: () -> Unit, onFailure: (Throwable) -> Unit) {
        // Three paths: already connected without force reuses the link and builds a server if none
        // exists; a forced reconnect with a live server tears everything down first; anything else
        // does a fresh connect. An exception thrown anywhere, including the schema check in
        // performConnect, ends in onFailure.
        try {
            AppLogger.info(TAG, "[${logTag()}] connect: forceReconnect=$forceReconnect")
            val isAlreadyConnected = isAlreadyConnected()
            AppLogger.info(TAG, "[${logTag()}] connect: isAlreadyConnected=$isAlreadyConnected")
            if (isAlreadyConnected && !forceReconnect) {
                // The link exists at the BleUseCase level, but this object holds no server, for
                // example after releaseConnection. performConnect reuses that session through
                // getOrCreateBleSession and builds the server and command service.
                if (bleServer == null) {
                    AppLogger.info(TAG, "[${logTag()}] connect: 底层已连接但 server 为 null，执行初始化")
                    val result = performConnect()
                    val error = result.exceptionOrNull()
                    if (error == null) {
                        updateFlowSubscriptions()
                        if (needFetchData) schedulePostConnectFetch()
                        onSuccess()
                    } else {
                        onFailure(error)
                    }
                    return
                }
                AppLogger.info(TAG, "[${logTag()}] connect: 已连接，恢复数据订阅后返回成功")
                // releaseConnection nulls flowScope, so it must be recreated here; otherwise
                // updateFlowSubscriptions skips subscribing and no fetch job is launched.
                if (flowScope == null) flowScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
                updateFlowSubscriptions()
                if (needFetchData) schedulePostConnectFetch()
                onSuccess()
                return
            }
            // Teardown happens only when a server exists; with forceReconnect and no server this
            // falls through to a plain performConnect.
            if (forceReconnect && bleServer != null) {
                AppLogger.info(TAG, "[${logTag()}] connect: 强制重连，先断开现有连接")
                cancelFlowSubscriptions()
                powerBankThingModelGateway.removeBySource(ThingSourceChannel.LOCAL_BLE)
                disposeServerOnly()
                // The 500 ms pause separates the disconnectDevice request from the new
                // getOrCreateBleSession call.
                delay(500L)
            }
            val result = performConnect()
            val error = result.exceptionOrNull()
            if (error == null) {
                updateFlowSubscriptions()
                if (needFetchData) schedulePostConnectFetch()
                onSuccess()
            } else {
                onFailure(error)
            }
        } catch (throwable: Throwable) {
            onFailure(throwable)
        }
    }

    override fun isConnected(): Boolean {
        // Checks only this object's server session, so it returns false after releaseConnection
        // even while the physical link is up; isAlreadyConnected covers that case.
        val s = bleServer ?: return false
        return s.bleSession.isSessionValid()
    }

    override suspend fun isAlreadyConnected(): Boolean {
        if (isConnected()) return true
        val session = bleUseCase().getBleSession(deviceId)
        // Falls back to the BleUseCase session for this device and counts Action.Idle as
        // connected, the same mapping performConnect uses for connectedState. A missing session
        // gives false.
        return session?.connectionState?.value == Action.Idle
    }

    /**
     * Drops local resources and LOCAL_BLE data but never calls disconnectDevice, so the physical
     * link can stay open; a later connect then takes the server-null branch.
     */
    override fun releaseConnection() {
        AppLogger.info(TAG, "[${logTag()}] releaseConnection")
        postConnectJob?.cancel()
        postConnectJob = null
        cancelFlowSubscriptions()
        powerBankThingModelGateway.removeBySource(ThingSourceChannel.LOCAL_BLE)
        bleServer = null
        commandService = null
    }

    override suspend fun dispose() {
        // Disconnects the link first, then releases local state, then cancels sessionScope, after
        // which dataState stops following the gateway.
        disposeServerOnly()
        releaseConnection()
        sessionScope.cancel()
        AppLogger.info(TAG, "[${logTag()}] dispose: 会话销毁完成")
    }

    /** 超时后探测连接，探测失败时强制断开 */
    override suspend fun verifyConnectionAfterTimeout() {
        // Quick probe with a 2000 ms timeout. Unlike verifyConnectionAlive it returns nothing and
        // only disconnects on failure, and a null commandService counts as a failed probe.
        val server = bleServer ?: return
        if (!server.bleSession.isSessionValid()) {
            AppLogger.warn(TAG, "[${logTag()}] verifyConnectionAfterTimeout: session 已失效，触发断连")
            forceDisconnectSession()
            return
        }
        try {
            val result = commandService?.getStateInfo(true, 2000L)
                ?: Result.failure(Exception("PowerBank command service not initialized"))
            if (result.isFailure) {
                AppLogger.warn(TAG, "[${logTag()}] verifyConnectionAfterTimeout: 探测超时，强制断开 GATT")
                forceDisconnectSession()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLogger.warn(TAG, "[${logTag()}] verifyConnectionAfterTimeout: 探测异常，强制断开: ${e.message}")
            forceDisconnectSession()
        }
    }

    /** 取消协议订阅并销毁 flowScope */
    private fun cancelFlowSubscriptions() {
        pendingJobs.forEach { it.cancel() }
        pendingJobs.clear()
        protocolPipeline?.stop()
        protocolPipeline = null
        val scope = flowScope
        if (scope != null) {
            // Cancelling the scope's SupervisorJob also cancels the pipeline, the disconnect
            // collector and any postConnectJob launched in it.
            scope.coroutineContext[Job]?.cancel()
            AppLogger.info(TAG, "[${logTag()}] cancelFlowSubscriptions: flowScope 已销毁")
        }
        flowScope = null
    }

    /** 强制断开会话连接 */
    private fun forceDisconnectSession() {
        try {
            // Only requests the disconnect. LOCAL_BLE data is cleared by performConnect's
            // collector once connectedState emits false, and bleServer and commandService stay set
            // until releaseConnection.
            bleServer?.bleSession?.disconnect()
        } catch (e: Exception) {
            AppLogger.error(TAG, "[${logTag()}] forceDisconnectSession: ${e.message}", null)
        }
    }

    // ==================== 私有实现 ====================

    /**
     * PB610 的认证流程：
     * 1. 建立连接（可强制重连）
     * 2. 等待 800ms 后发送鉴权指令
     * 3. 鉴权通过后拉取全量数据
     */
    suspend fun connectAuth(bindId: String, forceReconnect: Boolean): Result<Unit> {
        if (bindId.isBlank()) {
            return Result.failure(Exception("PowerBank connectAuth fail, bindId is empty"))
        }

        // connect calls one of its callbacks before returning, so exception holds the outcome
        // here; the non-null default only remains if neither callback runs.
        var exception: Throwable? = Exception("PowerBank connect failed")
        connect(
            forceReconnect = forceReconnect,
            needFetchData = false,
            onSuccess = { exception = null },
            onFailure = { exception = it }
        )
        exception?.let { return Result.failure(it) }

        delay(800)
        val authSuccess = performAuth(bindId)
        if (!authSuccess) return Result.failure(Exception("PowerBank auth failed"))

        // ===== 鉴权成功后，一口气拉取全量数据 =====
        getStateInfo()
        // The fetch results are ignored, so connectAuth succeeds once auth passes even if a fetch
        // fails.
        fetchSensorData()
        fetchSlotsInfo()
        return Result.success(Unit)
    }

    /** 断开底层物理连接，不清理 flowScope/bleServer 等资源 */
    private suspend fun disposeServerOnly() {
        try {
            // Releases only the physical link through BleUseCase; failures are logged rather than
            // propagated so that callers can finish their teardown.
            bleUseCase().disconnectDevice(deviceId)
        } catch (e: Exception) {
            AppLogger.error(TAG, "[${logTag()}] disposeServerOnly: disconnectDevice 异常（session scope 可能已重建）: ${e.message}", null)
        }
    }

    /**
     * 连接探测：向设备发送状态查询，检测链路是否可用。
     *
     * @return true=连接正常，false=连接已断开（已强制断开会话）
     */
    suspend fun verifyConnectionAlive(): Boolean {
        val server = bleServer ?: return false

        if (!server.bleSession.isSessionValid()) {
            AppLogger.error(TAG, "[${logTag()}] verifyConnectionAlive: session 已失效，触发断连清理", null)
            forceDisconnectSession()
            return false
        }

        return try {
            // A 5000 ms probe. A null commandService is treated as a failed probe and also forces
            // a disconnect.
            val result = commandService?.getStateInfo(true, 5000L)
                ?: Result.failure(Exception("PowerBank command service not initialized"))
            if (result.isFailure) {
                AppLogger.error(TAG, "[${logTag()}] verifyConnectionAlive: 探测指令失败: ${result.exceptionOrNull()?.message}", null)
                forceDisconnectSession()
            }
            result.isSuccess
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLogger.error(TAG, "[${logTag()}] verifyConnectionAlive: 探测异常: ${e.message}", null)
            forceDisconnectSession()
            false
        }
    }

    /** 拉取设备状态信息 */
    private suspend fun getStateInfo() {
        val service = commandService ?: return
        // The result is ignored, so a failure here does not stop the fetches that follow it.
        service.getStateInfo(false, 3000L)
    }

    /** 鉴权通过后拉取传感器数据 */
    private suspend fun fetchSensorData() {
        commandService?.getDevInfo()
    }

    /** 鉴权通过后拉取仓位信息 */
    private suspend fun fetchSlotsInfo() {
        commandService?.getUserConfig()
    }

    /** 解析指令结果中值不为 0 的字段的 TLV 类型 */
    private fun parseTlvTypes(result: CommandResult): List<Byte> =
        result.data.values
            .filter { (it.value as? Number)?.toInt() != 0 }
            .mapNotNull { it.tlvType.removePrefix("0x").toIntOrNull(16)?.toByte() }

    /** 执行设备认证 */
    private suspend fun performAuth(bindId: String): Boolean {
        return try {
            val authResult = commandService?.bind(bindId)
            // parseTlvTypes keeps entries whose value is not numeric zero, non-numbers included,
            // and converts the hex tlvType. For example, tlvType "0x21" with value 1 becomes byte
            // 0x21 and rejects the bind, while the same entry with value 0 is dropped. A null
            // commandService yields an empty list and therefore returns true.
            val result = authResult?.let { parseTlvTypes(it) } ?: emptyList<Byte>()
            if (result.contains(authRejectType)) {
                AppLogger.error(TAG, "[${logTag()}] performAuth: 设备拒绝绑定 (0x21)", null)
                false
            } else {
                AppLogger.info(TAG, "[${logTag()}] performAuth: 鉴权成功")
                true
            }
        } catch (e: CancellationException) {
            AppLogger.info(TAG, "[${logTag()}] performAuth: 协程已取消，不视为鉴权失败")
            throw e
        } catch (e: Exception) {
            AppLogger.error(TAG, "[${logTag()}] performAuth: 鉴权异常: ${e.message}", null)
            false
        }
    }

    /** 发送图片到设备 */
    suspend fun sendImage(imageData: UserConfigCommandBuilder.ImageDataParams, onProgress: (Int) -> Unit): Result<Unit> {
        // Fails at once when no connection has built a command service.
        val service = commandService ?: return Result.failure(Exception("PowerBankBleServer 未初始化"))
        return service.sendImage(imageData, onProgress)
    }

    // ==================== 连接建立辅助 ====================

    /** 执行连接并初始化 PB610 协议服务 */
    private suspend fun performConnect(): Result<Unit> {
        AppLogger.info(TAG, "[${logTag()}] performConnect: 开始连接 PowerBank, model=$model")

        // 取消旧的 flowScope（如果存在）
        val oldScope = flowScope
        // Cancelling the previous scope first stops its pipeline and collectors from writing into
        // the gateway alongside the new ones.
        if (oldScope != null) {
            oldScope.coroutineContext[Job]?.cancel()
            AppLogger.info(TAG, "[${logTag()}] performConnect: 旧 flowScope 已取消")
        }

        // 清除 gateway 中本地 BLE 来源的数据
        powerBankThingModelGateway.removeBySource(ThingSourceChannel.LOCAL_BLE)

        // Created before the session is obtained; on the early failure returns below it stays in
        // place until the next performConnect or cancelFlowSubscriptions.
        flowScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        AppLogger.info(TAG, "[${logTag()}] performConnect: flowScope 已创建")

        val session = bleUseCase().getOrCreateBleSession(deviceId, model).getOrElse { error ->
            AppLogger.error(TAG, "[${logTag()}] performConnect: getOrCreateBleSession 失败: ${error.message}", null)
            return Result.failure(error)
        }
        // Assigned before awaitReady, so observers follow the new session even if readiness times
        // out; Action.Idle maps to true.
        connectedState = session.connectionState.map { it == Action.Idle }

        // CONNECT_TIMEOUT of 15 seconds is passed as 15000 ms.
        session.awaitReady(CONNECT_TIMEOUT.inWholeMilliseconds).exceptionOrNull()?.let { error ->
            AppLogger.error(TAG, "[${logTag()}] performConnect: BLE 连接失败: ${error.message}", null)
            return Result.failure(error)
        }
        AppLogger.info(TAG, "[${logTag()}] performConnect: BLE 连接成功")

        // 断连时清除本地 BLE 来源的数据
        flowScope?.launch {
            // Runs for the life of flowScope and removes LOCAL_BLE data on each false emission,
            // covering link drops that no connect or release call sees.
            connectedState.collect { connected ->
                if (!connected) powerBankThingModelGateway.removeBySource(ThingSourceChannel.LOCAL_BLE)
            }
        }

        // 连接并创建 PowerBank 专用 Server
        val server = bleUseCase().getBleCmdServer(session).getOrElse { error ->
            AppLogger.error(TAG, "[${logTag()}] performConnect: getBleCmdServer 失败: ${error.message}", null)
            return Result.failure(error)
        }
        // getBleCmdServer can return another server type; only PowerBankBleServer exposes the
        // protocolContext used below.
        if (server !is PowerBankBleServer) {
            AppLogger.error(TAG, "[${logTag()}] performConnect: Server 类型不匹配, actual=${server.javaClass.simpleName}", null)
            return Result.failure(Exception("Server 类型不匹配: ${server.javaClass.simpleName}"))
        }
        val protocolContext = server.protocolContext
        // This is assigned after the schema check. A mismatch throws IllegalStateException, which
        // connect turns into onFailure.
        val expectedAssetPath = productConfig.protocolSchemaAssetPath
        val actualAssetPath = protocolContext.schemaManager.getCurrentAssetPath()
        check(actualAssetPath == expectedAssetPath) {
            "PowerBank BLE protocol context does not match product config: context=$actualAssetPath, config=$expectedAssetPath"
        }
        bleServer = server
        // The command service gets the same server, gateway and protocol context that
        // updateFlowSubscriptions later hands to the pipeline.
        commandService = PowerBankCommandService(
            deviceId,
            productConfig,
            powerBankThingModelGateway,
            server,
            server.protocolContext
        )

        // 初始化 Server
        server.initServer().exceptionOrNull()?.let { error ->
            AppLogger.error(TAG, "[${logTag()}] performConnect: initServer 失败: ${error.message}", null)
            // Rolled back so that isConnected and command calls do not see a server whose
            // initialization failed.
            bleServer = null
            commandService = null
            return Result.failure(error)
        }

        AppLogger.info(TAG, "[${logTag()}] performConnect: PB610 连接并初始化完成")
        return Result.success(Unit)
    }

    /**
     * 连接成功后延迟拉取全量数据。
     * 已有状态数据则跳过，防止重复拉取。
     * 拉取在 flowScope 的后台协程中执行。
     */
    private fun schedulePostConnectFetch() {
        // performConnect has just removed LOCAL_BLE entries, so only data still left in the
        // gateway suppresses the fetch.
        val hasStatusData = dataState.value.hasData
        if (hasStatusData) {
            AppLogger.info(TAG, "[${logTag()}] schedulePostConnectFetch: 已有状态数据，跳过自动拉取")
            return
        }

        // Cancelling the previous job keeps at most one post-connect fetch running. If flowScope
        // is null nothing is launched and postConnectJob becomes null.
        postConnectJob?.cancel()
        postConnectJob = flowScope?.launch {
            performPostConnectFetch()
        }
    }

    /**
     * 连接后拉取数据的具体实现。
     *
     * 绑定 ID 不为空时先鉴权，鉴权失败则通知上层断开；
     * 绑定 ID 为空时跳过鉴权直接拉取全量数据。
     */
    private suspend fun performPostConnectFetch() {
        try {
            // Waits 800 ms before the first command, the same pause that connectAuth uses.
            delay(800L)
            val appBindId = GlobalContext.get().get<AppSettings>().getOrCreateAppBindId()
            if (appBindId.isNotEmpty()) {
                // Keeps only the last four characters of the trimmed id, so "abcdefgh" is logged
                // as "****efgh", an id of four or fewer characters becomes all stars, and an
                // all-whitespace id becomes "null".
                val maskedId = if (appBindId.isBlank()) {
                    "null"
                } else {
                    val trimmed = appBindId.trim()
                    if (trimmed.length <= 4) {
                        "*".repeat(trimmed.length)
                    } else {
                        "*".repeat(trimmed.length - 4) + trimmed.takeLast(4)
                    }
                }
                AppLogger.info(TAG, "[${logTag()}] performPostConnectFetch: 发送鉴权指令, userId=$maskedId")
                val authResult = performAuth(appBindId)
                if (!authResult) {
                    AppLogger.error(TAG, "[${logTag()}] performPostConnectFetch: 鉴权失败，断开连接", null)
                    // Leaves the disconnect decision to the owner through authFailureHandler and
                    // skips every fetch.
                    authFailureHandler(deviceId)
                    return
                }
            }
            AppLogger.info(TAG, "[${logTag()}] performPostConnectFetch: 鉴权通过，拉取全量数据")

            getStateInfo()
            fetchSensorData()
            fetchSlotsInfo()
        } catch (e: Exception) {
            AppLogger.error(TAG, "[${logTag()}] performPostConnectFetch: ${e.message}", null)
        }
    }

    /** 重建协议流水线订阅 */
    private fun updateFlowSubscriptions() {
        // 取消旧的协议订阅 Job
        pendingJobs.forEach { it.cancel() }
        pendingJobs.clear()

        // The old pipeline is stopped before the null checks, so a missing server or scope leaves
        // no pipeline running.
        protocolPipeline?.stop()
        val server = bleServer ?: return
        val scope = flowScope ?: run {
            AppLogger.info(TAG, "[${logTag()}] updateFlowSubscriptions: flowScope 为 null，跳过订阅")
            return
        }
        // The new pipeline runs in flowScope and therefore stops whenever that scope is cancelled.
        val pipeline = PowerBankProtocolPipeline(
            deviceId,
            productConfig,
            powerBankThingModelGateway,
            server
        ).also { it.start(scope) }

        protocolPipeline = pipeline
    }

    // Falls back to an empty result when no command service is available or it returns nothing
    suspend fun fetchAllExceptionHistory(): ExceptionHistoryResult = commandService?.fetchAllExceptionHistory {
        // isConnected is passed as a lambda rather than a value, so the service reads the current
        // status each time it invokes it.
        isConnected()
    } ?: ExceptionHistoryResult(emptyList(), 0, emptyList(), 0)

    // Waits until the connection flow reports disconnected, then releases the connection resources
    private suspend fun performConnectDisconnectWatch() {
        connectedState.filter { !it }.first()
        AppLogger.info("PowerBankSession", "device[${logTag()}] disconnected, release connection resource")
        releaseConnection()
    }
}
