/*
 * Adapts a device panel SDK to the MqttSdkAdapter contract, so callers drive devices through
 * send() requests rather than over a real MQTT link. send() assigns a request id, builds a device
 * target from the request, and hands it to a handler chosen by the request's type string; the
 * handler calls PanelDevice asynchronously. The MqttRequest that send() returns only says whether
 * the request was dispatched. The actual outcome arrives later on sendResultFlow under the same
 * request id. A device must be subscribed first, because property, status and service requests
 * look up its session by iotId. Device events flow to receiveMessageFlow.
 */
package com.dratanex.device.mqtt.adapter.rtcx

import android.content.Context
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libthing.PanelDevice
import com.ixleto.iot.appsdk.libthing.callback.IPanelCallback
import com.ixleto.iot.appsdk.libthing.callback.IPanelEventCallback
import com.ixleto.iot.appsdk.libthing.callback.SubscribeEventTypeEnum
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
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * RTCX panel adapter that routes panel operations to Polaris App SDK `PanelDevice`.
 */
class RtcxMqttSdkAdapter(
    context: Context,
    private val logger: MqttLogger = MqttLogger.None
) : MqttSdkAdapter {
    override val adapterName: String = "rtcx-panel"
    private val appContext = context.applicationContext
    /**
     * SupervisorJob keeps one failed emit coroutine from cancelling the others; each SDK callback
     * hops onto this scope to reach the suspending flows.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * getAndIncrement hands out 1, 2, 3, ... so the first request gets id 1; the same id is echoed
     * in the later MqttSendResult.
     */
    private val requestIdGenerator = AtomicInteger(1)

    /**
     * One session per iotId, written from SDK completion callbacks and read from send(); every
     * handler except subscribe fails with -5208 when its iotId is absent.
     */
    private val devices = ConcurrentHashMap<String, RtcxPanelSession>()

    /** Starts as connected; connect and init only update this state. */
    private val _connectionState = MutableStateFlow<MqttConnectionState>(MqttConnectionState.Connected)
    override val connectionState: StateFlow<MqttConnectionState> = _connectionState.asStateFlow()

    /**
     * With no replay, an event emitted while nothing is collecting is lost; the extra buffer only
     * absorbs slow collectors.
     */
    private val _stateEventFlow = MutableSharedFlow<MqttStateEvent>(extraBufferCapacity = 128)
    override val stateEventFlow: SharedFlow<MqttStateEvent> = _stateEventFlow.asSharedFlow()

    private val _topicMessageFlow = MutableSharedFlow<MqttTopicMessage>(extraBufferCapacity = 128)
    override val topicMessageFlow: SharedFlow<MqttTopicMessage> = _topicMessageFlow.asSharedFlow()

    private val _topicSubscribeResultFlow = MutableSharedFlow<MqttTopicResult>(extraBufferCapacity = 128)
    override val topicSubscribeResultFlow: SharedFlow<MqttTopicResult> = _topicSubscribeResultFlow.asSharedFlow()

    private val _topicUnsubscribeResultFlow = MutableSharedFlow<MqttTopicResult>(extraBufferCapacity = 128)
    override val topicUnsubscribeResultFlow: SharedFlow<MqttTopicResult> = _topicUnsubscribeResultFlow.asSharedFlow()

    private val _topicPublishResultFlow = MutableSharedFlow<MqttTopicResult>(extraBufferCapacity = 128)
    override val topicPublishResultFlow: SharedFlow<MqttTopicResult> = _topicPublishResultFlow.asSharedFlow()

    /**
     * Device events get the largest buffer because one subscribed device can notify many times per
     * request.
     */
    private val _receiveMessageFlow = MutableSharedFlow<MqttReceiveMessage>(extraBufferCapacity = 1024)
    override val receiveMessageFlow: SharedFlow<MqttReceiveMessage> = _receiveMessageFlow.asSharedFlow()

    private val _sendResultFlow = MutableSharedFlow<MqttSendResult>(extraBufferCapacity = 256)
    override val sendResultFlow: SharedFlow<MqttSendResult> = _sendResultFlow.asSharedFlow()

    override val version: String
        get() = "rtcx-panel"

    /**
     * Context and config are not used; init never fails and only marks the adapter connected.
     */
    override suspend fun init(context: Context, config: MqttAppSessionConfig): Result<Unit> {
        _connectionState.value = MqttConnectionState.Connected
        return Result.success(Unit)
    }

    override suspend fun connect(timeout: Long): Result<Unit> {
        _connectionState.value = MqttConnectionState.Connected
        return Result.success(Unit)
    }

    override fun disconnect(): Result<Unit> {
        _connectionState.value = MqttConnectionState.Disconnected
        return Result.success(Unit)
    }

    override fun generateClientId(): String {
        return "rtcx-" + UUID.randomUUID().toString().replace("-", "")
    }

    /**
     * Reflects only the local flag: disconnect() or release() make it false, and connect() makes
     * it true again.
     */
    override fun isSessionValid(): Boolean {
        return _connectionState.value is MqttConnectionState.Connected
    }

    override fun notifyNetworkAvailable(available: Boolean): Result<Unit> {
        return Result.success(Unit)
    }

    /**
     * Detaches every event callback before clearing the map, so no stale session keeps pushing to
     * receiveMessageFlow.
     */
    override fun release(): Result<Unit> {
        devices.values.forEach(RtcxPanelSession::unsubscribe)
        devices.clear()
        _connectionState.value = MqttConnectionState.Disconnected
        return Result.success(Unit)
    }

    override fun send(request: MqttSendRequest): MqttRequest {
        val requestId = requestIdGenerator.getAndIncrement()
        val target = request.toTargetOrNull()
        // The target is checked before the type, so a request lacking productKey, deviceName or
        // sourceId gets -5016 even when its type is unknown.
        if (target == null) {
            return MqttRequest(
                rc = -5016,
                requestId = requestId,
                adapterKey = request.adapterKey
            )
        }
        // 0 means only that the handler started; an unknown type returns -5221 and emits nothing
        // on sendResultFlow.
        val code = when (request.type) {
            "rtcx.device.subscribe" -> {
                subscribeDevice(requestId, request, target)
                0
            }

            "rtcx.device.unsubscribe" -> {
                unsubscribeDevice(requestId, request, target)
                0
            }

            "rtcx.properties.get" -> {
                getProperties(requestId, request, target)
                0
            }

            "rtcx.properties.set" -> {
                setProperties(requestId, request, target)
                0
            }

            "rtcx.status.get" -> {
                getStatus(requestId, request, target)
                0
            }

            "rtcx.service.call" -> {
                callService(requestId, request, target)
                0
            }

            else -> -5221
        }
        return MqttRequest(
            rc = code,
            requestId = requestId,
            adapterKey = request.adapterKey
        )
    }

    private fun subscribeDevice(requestId: Int, request: MqttSendRequest, target: RtcxTarget) {
        // Each device event becomes an "rtcx.device.event" message whose extras hold productKey,
        // deviceName and eventType, e.g. {productKey=pk, deviceName=dn, eventType=<enum name>}.
        val callback = object : IPanelEventCallback {
            override fun onNotify(iotId: String, eventType: SubscribeEventTypeEnum, data: Any?) {
                // onNotify cannot suspend, so emission is launched on the adapter scope.
                scope.launch {
                    _receiveMessageFlow.emit(
                        MqttReceiveMessage(
                            adapterKey = request.adapterKey,
                            type = "rtcx.device.event",
                            sourceType = "rtcx.device",
                            sourceId = iotId,
                            payload = data.toJsonStringOrNull(),
                            extras = target.extras + ("eventType" to eventType.name)
                        )
                    )
                }
            }
        }
        // A new PanelDevice is built for every subscribe request; the session is stored only once
        // init reports success.
        val panelDevice = PanelDevice(target.iotId, target.productKey, target.deviceName)
        panelDevice.init(appContext, object : IPanelCallback {
            override fun onComplete(success: Boolean, error: Any?) {
                if (success) {
                    panelDevice.subscribeEvent(callback)
                    // put returns any earlier session for the same iotId, which is then
                    // unsubscribed, so subscribing twice leaves one live callback.
                    devices.put(target.iotId, RtcxPanelSession(target, panelDevice, callback))?.unsubscribe()
                    emitSendResult(requestId, request, 0)
                } else {
                    // On a failed init nothing is stored, so later property or service calls for
                    // this device still get -5208.
                    emitSendResult(requestId, request, -1, detail = sdkErrorMessage(error))
                }
            }
        })
    }

    private fun unsubscribeDevice(requestId: Int, request: MqttSendRequest, target: RtcxTarget) {
        // The session is removed before unsubscribing, so even if unsubscribe throws it is gone
        // from the map. An iotId that was never subscribed yields null and still reports 0.
        val session = devices.remove(target.iotId)
        runCatching {
            session?.unsubscribe()
        }.onSuccess {
            emitSendResult(requestId, request, 0)
        }.onFailure {
            emitSendResult(requestId, request, -1, detail = it.message)
        }
    }

    private fun setProperties(requestId: Int, request: MqttSendRequest, target: RtcxTarget) {
        // The guards run in order: missing session (-5208), then missing payload (-5016), then
        // unparseable JSON (-5016); the first failure is emitted and the SDK is not called.
        val session = devices[target.iotId] ?: return emitSendResult(requestId, request, -5208, detail = "device not subscribed")
        val payload = request.payload ?: return emitSendResult(requestId, request, -5016, detail = "properties payload is required")
        val params = runCatching { payload.toStringMap() }.getOrElse {
            return emitSendResult(requestId, request, -5016, detail = it.message)
        }
        session.panelDevice.setProperties(params, object : IPanelCallback {
            override fun onComplete(success: Boolean, error: Any?) {
                if (success) {
                    // On success the callback's second argument is forwarded as the result
                    // payload, turned into a string by toJsonStringOrNull.
                    emitSendResult(requestId, request, 0, payload = error.toJsonStringOrNull())
                } else {
                    emitSendResult(requestId, request, -1, detail = sdkErrorMessage(error))
                }
            }
        })
    }

    private fun getProperties(requestId: Int, request: MqttSendRequest, target: RtcxTarget) {
        val session = devices[target.iotId] ?: return emitSendResult(requestId, request, -5208, detail = "device not subscribed")
        session.panelDevice.getProperties(object : IPanelCallback {
            override fun onComplete(success: Boolean, error: Any?) {
                if (success) {
                    emitSendResult(requestId, request, 0, payload = error.toJsonStringOrNull())
                } else {
                    emitSendResult(requestId, request, -1, detail = sdkErrorMessage(error))
                }
            }
        })
    }

    private fun getStatus(requestId: Int, request: MqttSendRequest, target: RtcxTarget) {
        val session = devices[target.iotId] ?: return emitSendResult(requestId, request, -5208, detail = "device not subscribed")
        session.panelDevice.getStatus(object : IPanelCallback {
            override fun onComplete(success: Boolean, error: Any?) {
                if (success) {
                    emitSendResult(requestId, request, 0, payload = error.toJsonStringOrNull())
                } else {
                    emitSendResult(requestId, request, -1, detail = sdkErrorMessage(error))
                }
            }
        })
    }

    private fun callService(requestId: Int, request: MqttSendRequest, target: RtcxTarget) {
        val session = devices[target.iotId] ?: return emitSendResult(requestId, request, -5208, detail = "device not subscribed")
        // A null identifier becomes empty and is then treated like a blank one, giving -5016.
        val identifier = request.identifier.orEmpty().ifBlank {
            return emitSendResult(requestId, request, -5016, detail = "service identifier is required")
        }
        val payload = request.payload ?: return emitSendResult(requestId, request, -5016, detail = "service payload is required")
        val params = runCatching { payload.toStringMap() }.getOrElse {
            return emitSendResult(requestId, request, -5016, detail = it.message)
        }
        session.panelDevice.invokeService(identifier, params, object : IPanelCallback {
            override fun onComplete(success: Boolean, error: Any?) {
                if (success) {
                    emitSendResult(requestId, request, 0, payload = error.toJsonStringOrNull())
                } else {
                    emitSendResult(requestId, request, -1, detail = sdkErrorMessage(error))
                }
            }
        })
    }

    /**
     * Each result is launched as its own coroutine on Dispatchers.IO, so two results emitted close
     * together may reach collectors in either order; match them by requestId.
     */
    private fun emitSendResult(
        requestId: Int,
        request: MqttSendRequest,
        code: Int,
        payload: String? = null,
        detail: String? = null
    ) {
        scope.launch {
            _sendResultFlow.emit(
                MqttSendResult(
                    adapterKey = request.adapterKey,
                    requestId = requestId,
                    type = request.type,
                    code = code,
                    sourceType = request.sourceType,
                    sourceId = request.sourceId,
                    identifier = request.identifier,
                    payload = payload,
                    detail = detail,
                    extras = request.extras
                )
            )
        }
    }

    /**
     * Needs non-blank productKey and deviceName in extras and a non-blank sourceId, which becomes
     * the iotId. For example, sourceId "  " returns null, and so does a missing "deviceName" key.
     */
    private fun MqttSendRequest.toTargetOrNull(): RtcxTarget? {
        val productKey = extras["productKey"].orEmpty().ifBlank { return null }
        val deviceName = extras["deviceName"].orEmpty().ifBlank { return null }
        val iotId = sourceId?.ifBlank { null } ?: return null
        return RtcxTarget(iotId, productKey, deviceName)
    }

    /**
     * Example: "{\"power\":1,\"mode\":\"eco\"}" becomes a map of power to 1 and mode to "eco".
     * Values stay as fastjson parsed them, so nested objects remain JSONObject.
     */
    private fun String.toStringMap(): Map<String, Any?> {
        // Malformed JSON makes parseObject throw. The callers catch it and report -5016 on
        // sendResultFlow.
        val json = JSON.parseObject(this)
        return json.entries.associate { it.key to it.value }
    }

    /**
     * Strings pass through unchanged, JSONObject is serialized, and any other value falls back to
     * toString().
     */
    private fun Any?.toJsonStringOrNull(): String? {
        return when (this) {
            null -> null
            is String -> this
            is JSONObject -> this.toJSONString()
            else -> this.toString()
        }
    }

    /**
     * An IoTSDKError whose message is null falls back to its toString(), and a null error gives a
     * null detail.
     */
    private fun sdkErrorMessage(value: Any?): String? {
        return when (value) {
            is IoTSDKError -> value.message ?: value.toString()
            null -> null
            else -> value.toString()
        }
    }

    data class RtcxTarget(
        val iotId: String,
        val productKey: String,
        val deviceName: String
    ) {
        /**
         * Computed once per target and merged into each device event's extras, with eventType
         * added on top.
         */
        val extras: Map<String, String> = mapOf(
            "productKey" to productKey,
            "deviceName" to deviceName
        )
    }

    data class RtcxPanelSession(
        val target: RtcxTarget,
        val panelDevice: PanelDevice,
        val callback: IPanelEventCallback
    ) {
        /**
         * Removes only the callback registered for this session; the same PanelDevice is not
         * reused after this.
         */
        fun unsubscribe() {
            panelDevice.unsubscribeEvent(callback)
        }
    }

    companion object {
        private const val TAG = "RtcxMqttSdkAdapter"
    }
}
