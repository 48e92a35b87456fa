/*
 * Bridges the core MQTT session interface to the UgIoT app client: requests become client calls,
 * and client callbacks come back through runCallback onto the adapter's state and result flows.
 * init must succeed before connect, because it stores the session config and the app context.
 * connect then waits on a deferred that the main callback settles through
 * completeMainConnectAttempt, or on the terminal gate's signal if release runs first. send and
 * runCallback share the requestContexts lock, so a result is only handled once its request has
 * been recorded.
 */
package com.dratanex.device.mqtt.adapter.ugiot.adapter

import android.content.Context
import com.dratanex.device.mqtt.core.MqttAppSessionConfig
import com.dratanex.device.mqtt.core.MqttConnectionState
import com.dratanex.device.mqtt.core.MqttLogger
import com.dratanex.device.mqtt.core.MqttReceiveMessage
import com.dratanex.device.mqtt.core.MqttRequest
import com.dratanex.device.mqtt.core.MqttSdkAdapter
import com.dratanex.device.mqtt.core.MqttSendRequest
import com.dratanex.device.mqtt.core.MqttSendResult
import com.dratanex.device.mqtt.core.MqttStateEvent
import com.dratanex.device.mqtt.core.MqttTopicMessage
import com.dratanex.device.mqtt.core.MqttTopicResult
import com.dratanex.ugmqtt.app.UgMqttAppClient
import com.dratanex.ugmqtt.app.UgMqttAppConfig
import com.dratanex.ugmqtt.app.UgMqttAppConstants
import com.dratanex.ugmqtt.app.UgMqttAppDeviceSubscribeResult
import com.dratanex.ugmqtt.app.UgMqttAppDeviceTarget
import com.dratanex.ugmqtt.app.UgMqttAppMessage
import com.dratanex.ugmqtt.app.UgMqttAppRequest
import com.dratanex.ugmqtt.app.UgMqttAppRequestResult
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Maps the client's token-update return code to a Result. Zero is success, and any other code
 * fails with a message naming it: -5003 gives "symbolicName=EC_NOT_INIT, rawRc=-5003", while -7,
 * which is not in the table, gives UNKNOWN.
 */
fun ugMqttAccessTokenUpdateResult(rc: Int): Result<Unit> {
    if (rc == 0) return Result.success(Unit)
    val symbolicName = when (rc) {
        -1 -> "EC_FAILED"
        -5000 -> "EC_NULL_POINTER"
        -5001 -> "EC_PARAM_NOT_ENOUGH"
        -5002 -> "EC_MEM_ALLOC_FAILED"
        -5003 -> "EC_NOT_INIT"
        else -> "UNKNOWN"
    }
    return Result.failure(
        IllegalStateException("operation=updateAccessToken, symbolicName=$symbolicName, rawRc=$rc")
    )
}

/**
 * Packs a raw state callback's type, code and detail into the core event unchanged.
 */
fun ugMqttStateEvent(type: Int, code: Int, detail: String?, detailBytes: ByteArray?): MqttStateEvent =
    MqttStateEvent(
        type,
        code,
        detail,
        detailBytes,
    )

/**
 * The "dratanex" adapter: MqttAppManager's requests go to the UgIoT MQTT client
 * (com.dratanex.ugmqtt.app.UgMqttAppClient) and its callbacks (UgMqttSdkAdapterCallback for the
 * main channel, UgMqttSdkAdapterRtcCallback for topics) come back on the adapter's flows. [send]
 * answers at once with the client's code and request id; the outcome follows on sendResultFlow.
 * Once the main connection is up, the app's relation notify topic is subscribed.
 */
class UgMqttSdkAdapter internal constructor(
    internal val logger: MqttLogger,
    private val bridge: IUgMqttNativeLifecycleBridge,
) : MqttSdkAdapter {
    // Public entry point that uses the default native lifecycle bridge; the internal constructor
    // lets another bridge be supplied.
    constructor(logger: MqttLogger = MqttLogger.None) : this(logger, UgMqttNativeLifecycleBridgeImpl)

    override val adapterName: String = "dratanex-ugiot"
    // Read from the client on every access, not cached.
    override val version: String
        get() = UgMqttAppClient.getVersion()

    // Background scope handed to the relation coordinator; with a SupervisorJob, a failing child
    // coroutine does not cancel its siblings.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Starts as Disconnected and is read by connect, isSessionValid and
    // handleMainMqttConnectionEdge; release sets it back to Disconnected.
    internal val _connectionState = MutableStateFlow<MqttConnectionState>(MqttConnectionState.Disconnected)
    override val connectionState: StateFlow<MqttConnectionState> = _connectionState.asStateFlow()

    // None of these flows replays: a value emitted while nobody collects is lost. The extra buffer
    // (128 here, 1024 for received messages, 256 for send results) only absorbs bursts ahead of
    // slow collectors.
    internal val _stateEventFlow = MutableSharedFlow<MqttStateEvent>(extraBufferCapacity = 128)
    override val stateEventFlow: SharedFlow<MqttStateEvent> = _stateEventFlow.asSharedFlow()
    internal val _topicMessageFlow = MutableSharedFlow<MqttTopicMessage>(extraBufferCapacity = 128)
    override val topicMessageFlow: SharedFlow<MqttTopicMessage> = _topicMessageFlow.asSharedFlow()
    internal val _topicSubscribeResultFlow = MutableSharedFlow<MqttTopicResult>(extraBufferCapacity = 128)
    override val topicSubscribeResultFlow: SharedFlow<MqttTopicResult> = _topicSubscribeResultFlow.asSharedFlow()
    internal val _topicUnsubscribeResultFlow = MutableSharedFlow<MqttTopicResult>(extraBufferCapacity = 128)
    override val topicUnsubscribeResultFlow: SharedFlow<MqttTopicResult> = _topicUnsubscribeResultFlow.asSharedFlow()
    internal val _topicPublishResultFlow = MutableSharedFlow<MqttTopicResult>(extraBufferCapacity = 128)
    override val topicPublishResultFlow: SharedFlow<MqttTopicResult> = _topicPublishResultFlow.asSharedFlow()
    internal val _receiveMessageFlow = MutableSharedFlow<MqttReceiveMessage>(extraBufferCapacity = 1024)
    override val receiveMessageFlow: SharedFlow<MqttReceiveMessage> = _receiveMessageFlow.asSharedFlow()
    internal val _sendResultFlow = MutableSharedFlow<MqttSendResult>(extraBufferCapacity = 256)
    override val sendResultFlow: SharedFlow<MqttSendResult> = _sendResultFlow.asSharedFlow()

    // Device-level results and messages in the adapter's own types; the device message flow is
    // visible only inside the module.
    internal val _setPropertyResultFlow = MutableSharedFlow<UgMqttRequestResult>(extraBufferCapacity = 64)
    internal val _callServiceResultFlow = MutableSharedFlow<UgMqttRequestResult>(extraBufferCapacity = 64)
    internal val _deviceSubscribeResultFlow = MutableSharedFlow<UgMqttDeviceSubscribeResult>(extraBufferCapacity = 64)
    internal val _deviceMessageFlow = MutableSharedFlow<UgMqttDeviceMessage>(extraBufferCapacity = 256)
    val setPropertyResultFlow: SharedFlow<UgMqttRequestResult> = _setPropertyResultFlow.asSharedFlow()
    val callServiceResultFlow: SharedFlow<UgMqttRequestResult> = _callServiceResultFlow.asSharedFlow()
    val deviceSubscribeResultFlow: SharedFlow<UgMqttDeviceSubscribeResult> = _deviceSubscribeResultFlow.asSharedFlow()
    internal val deviceMessageFlow: SharedFlow<UgMqttDeviceMessage> = _deviceMessageFlow.asSharedFlow()

    /** The request each pending request id came from, so results carry its type, source and extras. */
    internal val requestContexts = ConcurrentHashMap<Int, MqttSendRequest>()
    // Shared by runCallback, release and waitForConnectionSelect. It gates callbacks, runs
    // release's cleanup through closeOnce, and its terminalSignal ends a pending connect.
    internal val terminalGate = UgMqttAdapterTerminalGate()
    internal var authFailureDispatcher: UgMqttAuthFailureDispatcher? = null
    // Built from the companion with the logger, the adapter scope and a function from a topic to a
    // RelationSubscribeRequest; startRelationForMqttGeneration starts it with the notify topic.
    @Suppress("UNCHECKED_CAST")
    internal val relationSubscriptionCoordinator: UgMqttDeviceRelationSubscriptionCoordinator =
        CreateRelationCoordinatorReference2(Companion)(logger, scope, SubscribeRelationTopicReference1(Companion) as (String) -> RelationSubscribeRequest)

    // Set only when init fully succeeds; connect fails while it is null, and
    // handleMainMqttConnectionEdge needs it to build the notify topic.
    @Volatile private var sessionConfig: MqttAppSessionConfig? = null
    // Deferred of the most recent connect call, settled from the main callback; volatile because
    // connect writes it and callback threads read it.
    @Volatile private var connectAttempt: CompletableDeferred<MqttConnectionState>? = null
    // Created once and handed to the bridge in init: this one to bridge.init, the RTC callback to
    // registerRtcCallback.
    private val mainCallback = UgMqttSdkAdapterCallback(this)
    private val rtcCallback = UgMqttSdkAdapterRtcCallback(this)

    internal fun runCallback(block: () -> Unit) {
        // A result can arrive before send() has recorded its request's context: send holds this
        // lock from the client call until the context is stored.
        synchronized(requestContexts) { }
        // The gate decides whether block runs at all; release acts on the same gate, so teardown
        // also governs callbacks.
        terminalGate.runIfActive({ Unit }) { block() }
    }

    // Same behaviour as runCallback, under a name for the main connection path.
    internal fun runMainConnectionCallback(block: () -> Unit) = runCallback(block)

    // Copies every session field into the client config, initializes through the bridge with the
    // main callback, then registers the RTC callback. For example, an init return of -1 yields
    // "operation=init, rawRc=-1" and stores nothing.
    override suspend fun init(context: Context, config: MqttAppSessionConfig): Result<Unit> {
        val appConfig = UgMqttAppConfig().apply {
            serverUri = config.serverUri
            appName = config.appName
            userId = config.userId
            accessToken = config.accessToken
            clientId = config.clientId
            configPath = config.configPath
            tlsTrustPolicy = config.tlsTrustPolicy
            tlsVerifyMode = config.tlsVerifyMode
            tlsCustomCaPath = config.tlsCustomCaPath
            reconnectMode = config.reconnectMode
            reconnectMinDelayMs = config.reconnectMinDelayMs
            reconnectMaxDelayMs = config.reconnectMaxDelayMs
            reconnectMaxAttempts = config.reconnectMaxAttempts
            reconnectNetworkRecovery = config.reconnectNetworkRecovery
            heartbeatInterval = config.heartbeatInterval
        }
        val rc = bridge.init(context, appConfig, mainCallback)
        if (rc != 0) return Result.failure(IllegalStateException("operation=init, rawRc=$rc"))
        val rtcRc = bridge.registerRtcCallback(rtcCallback)
        if (rtcRc != 0) {
            // Undoes the successful init, so a failed RTC registration does not leave the client
            // initialized without its topic callback.
            bridge.unInit(context.applicationContext)
            return Result.failure(IllegalStateException("operation=registerRtcCallback, rawRc=$rtcRc"))
        }
        // Stored only after both steps pass, so connect and release never see a half-finished
        // init.
        sessionConfig = config
        appContextOrNull = context.applicationContext
        return Result.success(Unit)
    }

    // Already Connected returns success without touching the client. Otherwise a nonzero bridge
    // return fails at once, and a zero return waits for the first final state or for release. With
    // a timeout of 5000, a wait that runs out ends as "MQTT connect timed out after 5000ms".
    override suspend fun connect(timeoutMillis: Long): Result<Unit> {
        if (sessionConfig == null) return Result.failure(IllegalStateException("MQTT adapter is not initialized"))
        if (_connectionState.value is MqttConnectionState.Connected) return Result.success(Unit)
        // Published before bridge.connect, so a callback that reports the outcome during that call
        // finds this attempt and completes it.
        val attempt = CompletableDeferred<MqttConnectionState>().also { connectAttempt = it }
        val rc = bridge.connect()
        if (rc != 0) return Result.failure(IllegalStateException("operation=connect, rawRc=$rc"))
        return withTimeoutOrNull(timeoutMillis) { waitForConnectionSelect(attempt) }
            ?: Result.failure(IllegalStateException("MQTT connect timed out after ${timeoutMillis}ms"))
    }

    // Error carries its code and detail into the message; any other state fails with its class's
    // simple name, such as "MQTT connect ended in Disconnected".
    internal fun connectionStateResult(state: MqttConnectionState): Result<Unit> = when (state) {
        is MqttConnectionState.Connected -> Result.success(Unit)
        is MqttConnectionState.Error -> Result.failure(IllegalStateException("MQTT connect failed: code=${state.code}, ${state.detail}"))
        else -> Result.failure(IllegalStateException("MQTT connect ended in ${state::class.java.simpleName}"))
    }

    /** Settles a pending connect() with the first final state of the main connection. */
    internal fun completeMainConnectAttempt(state: MqttConnectionState) {
        // Connecting and Reconnecting are passed over so connect keeps waiting; a
        // CompletableDeferred completes only once, so later final states leave the first result in
        // place.
        if (state is MqttConnectionState.Connected || state is MqttConnectionState.Error ||
            state is MqttConnectionState.Disconnected) {
            connectAttempt?.complete(state)
        }
    }

    /** On the edge to Connected, the relation topic to subscribe for this session; else null. */
    internal fun handleMainMqttConnectionEdge(state: MqttConnectionState): String? {
        // The edge test compares against the stored state, so this must run before the new
        // Connected value is written, or it returns null. A repeated Connected report also returns
        // null.
        if (state !is MqttConnectionState.Connected || _connectionState.value is MqttConnectionState.Connected) return null
        val config = sessionConfig ?: return null
        // A topic builder that throws yields null instead of an exception inside the callback.
        return runCatching { UgMqttDeviceRelationTopics.notifyTopic(config.appName, config.userId, config.clientId) }.getOrNull()
    }

    internal fun startRelationForMqttGeneration(topic: String) {
        relationSubscriptionCoordinator.start(topic)
    }

    // Statuses other than the three active ones become Error when the code is nonzero (a code of 7
    // gives Error(7)) and Disconnected when it is 0.
    internal fun mapConnectionState(status: Int, code: Int): MqttConnectionState = when (status) {
        UgMqttAppConstants.CONNECT_CONNECTED -> MqttConnectionState.Connected
        UgMqttAppConstants.CONNECT_CONNECTING -> MqttConnectionState.Connecting
        UgMqttAppConstants.CONNECT_RECONNECTING -> MqttConnectionState.Reconnecting
        else -> if (code != 0) MqttConnectionState.Error(code) else MqttConnectionState.Disconnected
    }

    override fun disconnect(): Result<Unit> = rcResult("disconnect", bridge.disconnect())

    // Cleanup unregisters the RTC callback first, then uninitializes with the stored app context,
    // clears pending request contexts and resets the state. If init never stored a context, it
    // reports success right after unregistering.
    override fun release(): Result<Unit> = terminalGate.closeOnce(cleanup = {
        bridge.unregisterRtcCallback()
        val rc = bridge.unInit(appContextOrNull ?: return@closeOnce Result.success(Unit))
        requestContexts.clear()
        _connectionState.value = MqttConnectionState.Disconnected
        rcResult("unInit", rc)
    })

    // Written by init and read only by release.
    @Volatile private var appContextOrNull: Context? = null

    // Calls the client directly rather than through the bridge, as do updateAccessToken and
    // generateClientId below.
    override fun notifyNetworkAvailable(available: Boolean): Result<Unit> =
        rcResult("notifyNetworkAvailable", UgMqttAppClient.notifyNetworkAvailable(available))

    // ugMqttAccessTokenUpdateResult names the return code.
    override fun updateAccessToken(accessToken: String): Result<Unit> =
        ugMqttAccessTokenUpdateResult(UgMqttAppClient.updateAccessToken(accessToken))

    override fun generateClientId(): String = UgMqttAppClient.generateClientId()

    // Reflects only the last stored state; Connecting and Reconnecting count as not valid.
    override fun isSessionValid(): Boolean = _connectionState.value is MqttConnectionState.Connected

    // The whole body holds the lock that runCallback waits on. Device request types need a target
    // and topic types need a topic. If one is missing, send returns EC_PARAM_NOT_ENOUGH with
    // request id 0; an unlisted type returns -5221. Neither case calls the client.
    override fun send(request: MqttSendRequest): MqttRequest = synchronized(requestContexts) {
        val target = request.toTargetOrNull()
        val appRequest: UgMqttAppRequest = when (request.type) {
            // Timeouts reach the client in whole seconds by truncation: 2500 ms becomes 2 and 999
            // ms becomes 0. A missing payload is sent as an empty JSON object.
            UgMqttRequestType.SET_PROPERTY -> target?.let { UgMqttAppClient.setProperty(it, request.payload ?: "{}", request.timeoutMs / 1000) }
            UgMqttRequestType.CALL_SERVICE -> target?.let {
                // A missing or blank identifier returns from send before any client call.
                val id = request.identifier?.takeIf { s -> s.isNotBlank() } ?: return MqttRequest(UgMqttAppConstants.EC_PARAM_NOT_ENOUGH, 0, request.adapterKey)
                UgMqttAppClient.callService(it, id, request.payload, request.timeoutMs / 1000)
            }
            // A flags value of 0 means UgMqttSubscribeFlags.ALL, here and for unsubscribe.
            UgMqttRequestType.DEVICE_SUBSCRIBE -> target?.let { UgMqttAppClient.subscribeDevice(it, request.flags.takeIf { f -> f != 0 } ?: UgMqttSubscribeFlags.ALL) }
            UgMqttRequestType.DEVICE_UNSUBSCRIBE -> target?.let { UgMqttAppClient.unsubscribeDevice(it, request.flags.takeIf { f -> f != 0 } ?: UgMqttSubscribeFlags.ALL) }
            "mqtt.topic.subscribe" -> request.topic?.let { UgMqttAppClient.rtcSubscribe(it) }
            "mqtt.topic.unsubscribe" -> request.topic?.let { UgMqttAppClient.rtcUnsubscribe(it) }
            "mqtt.topic.publish" -> request.topic?.let { UgMqttAppClient.rtcPublish(it, request.payloadBytes ?: request.payload?.toByteArray()) }
            else -> return MqttRequest(-5221, 0, request.adapterKey)
        } ?: return MqttRequest(UgMqttAppConstants.EC_PARAM_NOT_ENOUGH, 0, request.adapterKey)
        // Only accepted requests (code 0 and a positive id) get a context; results for any other
        // id fall back to the defaults in toMqttSendResult.
        if (appRequest.code == 0 && appRequest.requestId > 0) requestContexts[appRequest.requestId] = request
        return MqttRequest(appRequest.code, appRequest.requestId, request.adapterKey)
    }

    private fun MqttSendRequest.toTargetOrNull(): UgMqttAppDeviceTarget? {
        // Extras take priority over sourceId, and each part is chosen separately. A sourceId of
        // "pk1/dev1" gives pk1 and dev1, and "a/b/c" gives a and b/c. "pk1", with no slash, gives
        // empty strings, so the result is null.
        val productKey = extras[UgMqttExtraKey.PRODUCT_KEY] ?: sourceId?.substringBefore('/', "")
        val deviceName = extras[UgMqttExtraKey.DEVICE_NAME] ?: sourceId?.substringAfter('/', "")
        if (productKey.isNullOrBlank() || deviceName.isNullOrBlank()) return null
        return UgMqttAppDeviceTarget(productKey, deviceName)
    }

    // Zero is success; anything else fails with a message such as "operation=disconnect,
    // rawRc=-1".
    private fun rcResult(operation: String, rc: Int): Result<Unit> =
        if (rc == 0) Result.success(Unit) else Result.failure(IllegalStateException("operation=$operation, rawRc=$rc"))

    internal fun toMqttRequestResult(result: UgMqttAppRequestResult) = UgMqttRequestResult(
        target = result.target?.let { UgMqttDeviceTarget(it.productKey, it.deviceName) },
        requestId = result.requestId,
        code = result.code,
        replyPayload = result.payload,
        replyPayloadBytes = result.payloadBytes,
    )

    // Without a stored context, the adapter key is empty, the type is the caller's fallback, the
    // channel is "default" and extras are empty; the payload always comes from the result.
    internal fun toMqttSendResult(result: UgMqttAppRequestResult, context: MqttSendRequest?, type: String) = MqttSendResult(
        adapterKey = context?.adapterKey.orEmpty(),
        requestId = result.requestId,
        type = context?.type ?: type,
        code = result.code,
        sourceType = context?.sourceType,
        sourceId = context?.sourceId,
        identifier = context?.identifier,
        payload = result.payload,
        payloadBytes = result.payloadBytes,
        channelType = context?.channelType ?: "default",
        extras = context?.extras.orEmpty(),
    )

    internal fun toMqttSendResult(result: UgMqttAppDeviceSubscribeResult, context: MqttSendRequest?) = MqttSendResult(
        adapterKey = context?.adapterKey.orEmpty(),
        requestId = result.requestId,
        type = context?.type ?: if (result.operation == UgMqttAppConstants.DEVICE_SUB_OP_UNSUBSCRIBE)
            UgMqttRequestType.DEVICE_UNSUBSCRIBE else UgMqttRequestType.DEVICE_SUBSCRIBE,
        code = result.code,
        sourceType = context?.sourceType,
        sourceId = context?.sourceId,
        detail = result.detail,
        detailBytes = result.detailBytes,
        channelType = context?.channelType ?: "default",
        extras = context?.extras.orEmpty() + (UgMqttExtraKey.SUBSCRIBE_OPERATION to result.operation.toString()),
    )

    internal fun toMqttDeviceSubscribeResult(result: UgMqttAppDeviceSubscribeResult) = UgMqttDeviceSubscribeResult(
        requestId = result.requestId,
        operation = result.operation,
        target = result.target?.let { UgMqttDeviceTarget(it.productKey, it.deviceName) },
        subscribeFlags = result.subscribeFlags,
        code = result.code,
        detail = result.detail,
        detailBytes = result.detailBytes,
    )

    internal fun toMqttDeviceMessage(message: UgMqttAppMessage) = UgMqttDeviceMessage(
        target = message.target?.let { UgMqttDeviceTarget(it.productKey, it.deviceName) },
        messageType = message.messageType,
        identifier = message.identifier,
        topic = message.topic,
        payload = message.payload,
        payloadBytes = message.payloadBytes,
    )

    // The source id uses the same productKey/deviceName form that toTargetOrNull splits. Product
    // key and device name also go into extras, which toTargetOrNull reads first, and the message
    // type is always added as a string.
    internal fun toMqttReceiveMessage(message: UgMqttAppMessage) = MqttReceiveMessage(
        type = "dratanex.device.message",
        topic = message.topic,
        sourceType = "dratanex.device",
        sourceId = message.target?.let { "${it.productKey}/${it.deviceName}" },
        identifier = message.identifier,
        payload = message.payload,
        payloadBytes = message.payloadBytes,
        extras = buildMap {
            message.target?.let { put(UgMqttExtraKey.PRODUCT_KEY, it.productKey); put(UgMqttExtraKey.DEVICE_NAME, it.deviceName) }
            put(UgMqttExtraKey.MESSAGE_TYPE, message.messageType.toString())
        },
    )

    companion object {
        fun createRelationCoordinator(
            logger: MqttLogger,
            scope: CoroutineScope,
            subscribe: (String) -> RelationSubscribeRequest,
        ): UgMqttDeviceRelationSubscriptionCoordinator = UgMqttDeviceRelationSubscriptionCoordinator(logger, scope, subscribe)

        // Keeps only the request id and code of the client's rtcSubscribe answer.
        fun subscribeRelationTopic(topic: String): RelationSubscribeRequest =
            UgMqttAppClient.rtcSubscribe(topic).let { RelationSubscribeRequest(it.requestId, it.code) }
    }
}
