/*
 * Manages BLE sessions for power bank devices and keeps one thing-model state store per device
 * key, built from the device model recorded for that key. Callers first record a model through the
 * two-argument getOrCreateSession, and createSession then looks that model up, gets or creates the
 * store and passes it to the new session. Each store is also registered in
 * ThingModelRuntimeRegistry on the LOCAL_BLE channel, and disposeDevice and the clear hooks undo
 * both the map entry and the registration. Parsed states are exposed per device or for all
 * devices, and MQTT properties are written into the same store.
 */
package com.dratanex.iot.connect.manager

import android.content.Context
import com.dratanex.care.repo.device.powerbank.BleDeviceSessionManager
import com.dratanex.care.repo.di.RepoSessionScope
import com.dratanex.devicedatastateport.cleaner.ThingSourceChannel
import com.dratanex.thingmodel.PowerBankDataBaseState
import com.dratanex.thingmodel.PowerBankProductConfigs
import com.dratanex.thingmodel.PowerBankStateParser
import com.dratanex.thingmodel.PowerBankThingModelLoader
import com.dratanex.thingmodel.ThingModelRuntimeRegistry
import connector.PowerBankBleConnector
import devicedata.state.DeviceDataStateStore
import app.device.product.PowerBankModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import logging.AppLogger
import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped
import org.koin.core.component.inject
import app.device.factory.ThingCleanSource

/**
 * 充电宝 BLE 连接管理器 (Koin 会话作用域)
 * 职责：连接生命周期管理 (继承自 BleDeviceSessionManager)
 */
@Scoped
@Scope(RepoSessionScope::class)
class PowerBankBleManager() : BleDeviceSessionManager<PowerBankBleDeviceSession>(
    TAG= "PowerBankBleManager"
), PowerBankBleConnector {

    /** Context —— 通过 Koin 按需获取。 */
    private val context: Context by inject()

    /**
     * Device key to state store. Every change assigns a new map instead of mutating the old one,
     * so the flatMapLatest collectors below see each change. The writes happen under sessionsLock.
     */
    private val _thingModelGateways = MutableStateFlow<Map<String, DeviceDataStateStore>>(emptyMap())

    /** deviceMac -> 设备型号，创建会话 / 网关前必须先登记 */
    private val sessionDeviceModels = mutableMapOf<String, PowerBankModel>()

    /** 获取某设备的连接状态 `Flow<Boolean>`，无会话时为 false */
    override fun connectionStateFlow(deviceMac: String): Flow<Boolean> {
        // Returns the flow of the session that exists at call time. If the session is created
        // later, the returned flowOf(false) stays false.
        return getSession(deviceMac)?.connectedState
            ?: flowOf(false)
    }

    /** 所有已创建网关的设备状态：deviceKey -> `PowerBankDataBaseState` */
    val allSessionDataBaseFlow: StateFlow<Map<String, PowerBankDataBaseState>> by lazy {
        // Whenever the store map changes, flatMapLatest drops the previous combine and subscribes
        // to every current store, parsing each raw state map. For example, stores A and B give {A:
        // parsedA, B: parsedB}. The combine emits only after every store's flow has produced a
        // value.
        _thingModelGateways
            .flatMapLatest { gateways ->
                if (gateways.isEmpty()) {
                    // An empty map is emitted directly, so subscribers still get a value when no
                    // stores exist.
                    flowOf(emptyMap<String, PowerBankDataBaseState>())
                } else {
                    combine(
                        gateways.map { (deviceKey, gateway) ->
                            gateway.states.map { map ->
                                deviceKey to PowerBankStateParser.parseDeviceState(map)
                            }
                        }
                    ) { pairs ->
                        pairs.toMap()
                    }
                }
            }
            .stateIn(managerScope, SharingStarted.Eagerly, emptyMap())
    }

    /**
     * Each call starts a new eagerly collected StateFlow that lasts as long as managerScope. It
     * holds a default PowerBankDataBaseState until a store for the key appears, then switches to
     * that store's parsed states.
     */
    fun deviceDataBaseFlow(deviceKey: String): StateFlow<PowerBankDataBaseState> {
        return _thingModelGateways
            .map { gateways -> gateways[deviceKey] }
            .flatMapLatest { gateway ->
                gateway?.states?.map { map ->
                    PowerBankStateParser.parseDeviceState(map)
                } ?: flowOf(PowerBankDataBaseState())
            }
            .stateIn(managerScope, SharingStarted.Eagerly, PowerBankDataBaseState())
    }

    /**
     * A model must already be recorded for deviceKey, otherwise error() throws
     * IllegalStateException. The session gets the same store that getOrCreateThingModelGateway
     * returns, so the session and the flows above share one state. The auth handler logs the
     * masked key before forwarding it to the caller's callback.
     */
    override fun createSession(
        deviceKey: String,
        onAuthFailed: suspend (String) -> Unit
    ): PowerBankBleDeviceSession {
        AppLogger.d("PowerBankBleManager", "createSession: PowerBank deviceKey=${maskDeviceKey(deviceKey)}")
        val deviceModel = sessionDeviceModels[deviceKey]
            ?: error("Missing DeviceModel for PowerBank session: ${maskDeviceKey(deviceKey)}")
        val productConfig = PowerBankProductConfigs.findProductConfig(deviceModel, ThingSourceChannel.LOCAL_BLE)
        val stateGateway = getOrCreateThingModelGateway(deviceKey, deviceModel)
        return PowerBankBleDeviceSession(
            deviceKey,
            context,
            deviceModel,
            productConfig,
            stateGateway,
            authFailureHandler = { key ->
                AppLogger.d("PowerBankBleManager", "onAuthFailed: PowerBank auth failed, deviceKey=${maskDeviceKey(key)}")
                onAuthFailed(key)
            }
        )
    }

    override suspend fun connectAuth(
        deviceMac: String,
        deviceModel: PowerBankModel,
        bindId: String,
        forceReconnect: Boolean,
    ): Result<Unit> {
        // A blank MAC or bindId returns a failed Result before any session or model entry is
        // created.
        if (deviceMac.isBlank()) {
            return Result.logError(msg = "PowerBank connectAuth fail, deviceMac is empty", tag = TAG)
        }
        if (bindId.isBlank()) {
            return Result.logError(msg = "PowerBank connectAuth fail, bindId is empty", tag = TAG)
        }
        val session = getOrCreateSession(deviceMac, deviceModel)
        // On failure, disposeDevice removes the recorded model, the store, its registry entry and
        // the session, so the next attempt starts fresh.
        return session.connectAuth(bindId, forceReconnect).onFailure {
            disposeDevice(deviceMac)
        }
    }

    override suspend fun connect(
        newDeviceMac: String,
        forceReconnect: Boolean,
        autoPostConnectFetch: Boolean,
        onSuccess: () -> Unit,
        onFailure: (Throwable) -> Unit,
    ) {
        // This overload never connects. It always reports IllegalArgumentException through
        // onFailure, because no model is available here.
        onFailure(IllegalArgumentException("PowerBankBleManager.connect requires DeviceModel. Use connect(newDeviceMac, deviceModel, ...)."))
    }

    /**
     * Always throws; a session can only be created through the overload that records a model.
     */
    override fun getOrCreateSession(deviceMac: String): PowerBankBleDeviceSession =
        error("PowerBankBleManager.getOrCreateSession requires DeviceModel. Use getOrCreateSession(deviceMac, deviceModel).")

    override fun getSession(deviceMac: String): PowerBankBleDeviceSession? =
        super.getSession(deviceMac)

    override fun isConnected(deviceMac: String): Boolean =
        getSession(deviceMac)?.isConnected() == true

    override suspend fun checkConnected(deviceMac: String): Boolean =
        super.checkConnected(deviceMac)

    override suspend fun verifyConnectionAfterTimeout(deviceMac: String) =
        super.verifyConnectionAfterTimeout(deviceMac)

    override suspend fun disposeDevice(deviceMac: String) {
        // This uses the same lock as the session map, so removing the model and gateway cannot
        // interleave with getOrCreateSession recording it.
        synchronized(sessionsLock) {
            sessionDeviceModels.remove(deviceMac)
            // The registry is only unregistered when a store exists, so disposing an unknown key
            // makes no registry call.
            if (_thingModelGateways.value.containsKey(deviceMac)) {
                _thingModelGateways.value = _thingModelGateways.value - deviceMac
                ThingModelRuntimeRegistry.unregister(deviceMac, ThingSourceChannel.LOCAL_BLE)
            }
        }
        // The base dispose runs after sessionsLock has been released.
        super.disposeDevice(deviceMac)
    }

    /** 优先返回已连接的设备，否则返回第一个会话的设备 */
    val currentDeviceMac: String?
        get() = sessionsFlow.value.let { sessions ->
            sessions.entries.firstOrNull { it.value.isConnected() }?.key
                ?: sessions.keys.firstOrNull()
        }

    /**
     * Unregisters every store key while the map still holds them. onAfterClearLocked then empties
     * the map and the recorded models.
     */
    override fun onBeforeClearLocked() {
        _thingModelGateways.value.keys.forEach { deviceKey ->
            ThingModelRuntimeRegistry.unregister(deviceKey, ThingSourceChannel.LOCAL_BLE)
        }
    }

    override fun onAfterClearLocked() {
        _thingModelGateways.value = emptyMap()
        sessionDeviceModels.clear()
    }

    suspend fun connect(
        newDeviceMac: String,
        deviceModel: PowerBankModel,
        forceReconnect: Boolean = false,
        autoPostConnectFetch: Boolean = true,
        onSuccess: () -> Unit = {},
        onFailure: (Throwable) -> Unit = {}
    ) {
        // autoPostConnectFetch is passed on as the session's needFetchData.
        getOrCreateSession(newDeviceMac, deviceModel).connect(
            forceReconnect = forceReconnect,
            needFetchData = autoPostConnectFetch,
            onSuccess = onSuccess,
            onFailure = onFailure
        )
    }

    fun getOrCreateSession(deviceMac: String, deviceModel: PowerBankModel): PowerBankBleDeviceSession {
        synchronized(sessionsLock) {
            // The model is recorded before the base lookup so that createSession can find it. A
            // later call with another model overwrites the record, but a store that already exists
            // keeps the model it was built with.
            sessionDeviceModels[deviceMac] = deviceModel
        }
        return super.getOrCreateSession(deviceMac)
    }

    fun getOrCreateThingModelGateway(
        deviceKey: String,
        deviceModel: PowerBankModel = sessionDeviceModels[deviceKey]
            ?: error("Missing DeviceModel for PowerBank gateway: ${maskDeviceKey(deviceKey)}")
    ): DeviceDataStateStore {
        // The check and the creation both run inside sessionsLock, so concurrent callers for one
        // key get a single store and a single registration.
        return synchronized(sessionsLock) {
            _thingModelGateways.value[deviceKey] ?: run {
                val productConfig = PowerBankProductConfigs.findProductConfig(
                    deviceModel = deviceModel,
                    accessChannel = ThingSourceChannel.LOCAL_BLE
                )
                val definition = PowerBankThingModelLoader.loadDefinition(context, productConfig)
                val gateway = DeviceDataStateStore(definition.toDataStateDefinition())
                _thingModelGateways.value = _thingModelGateways.value + (deviceKey to gateway)
                // The runtime's lambdas resolve the connection state and the command service at
                // each call, so they follow whichever session exists for deviceKey at that moment.
                ThingModelRuntimeRegistry.register(
                    deviceId = deviceKey,
                    client = PowerBankBleThingChannelRuntime(
                        deviceId = deviceKey,
                        productKey = productConfig.productKey,
                        thingModel = definition,
                        connectionState = gateway,
                        availabilityCheck = { isConnected(deviceKey) },
                        commandServiceProvider = { getSession(deviceKey)?.commandService }
                    )
                )
                gateway
            }
        }
    }

    fun ingestMqttThingModelProperties(
        deviceKey: String,
        properties: Map<String, Any?>,
        sourceName: String = "mqttPropertyPost",
        schemaVersion: String = "",
    ) {
        // Properties can only be applied to a device whose model was recorded earlier; otherwise
        // this throws.
        val model = synchronized(sessionsLock) { sessionDeviceModels[deviceKey] }
            ?: error("Missing DeviceModel for PowerBank gateway: ${maskDeviceKey(deviceKey)}")
        val productConfig = PowerBankProductConfigs.findProductConfig(
            deviceModel = model,
            accessChannel = ThingSourceChannel.LOCAL_BLE
        )
        val gateway = getOrCreateThingModelGateway(deviceKey, model)
        // Null values are dropped before the update, so {a=1, b=null} is applied as {a=1}. The
        // source is tagged CLOUD_MQTT and carries the local receive time as its timestamp.
        gateway.applyRawUpdate(
            raw = buildMap { properties.forEach { (key, value) -> if (value != null) put(key, value) } },
            source = ThingCleanSource(
                productKey = productConfig.productKey,
                deviceId = deviceKey,
                sourceChannel = ThingSourceChannel.CLOUD_MQTT,
                sourceCmd = sourceName,
                sourceCmdName = sourceName,
                schemaVersion = schemaVersion,
                timestamp = System.currentTimeMillis(),
            )
        )
    }

    companion object {
        /**
         * Used as the log tag for the Result failures in connectAuth.
         */
        private const val TAG: String = "PowerBankBleManager"
    }
}
